package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.Command

/** Implementation of [CommandExecutionTree.Command]. */
internal data class CommandImpl(override val apiEvent: Int) : Command
