package com.google.sherlock.frame.data.execution.commands

/**
 * Keeps nested DSL blocks from implicitly calling functions of outer receivers.
 */
@DslMarker annotation class CommandExecutionTreeDsl
