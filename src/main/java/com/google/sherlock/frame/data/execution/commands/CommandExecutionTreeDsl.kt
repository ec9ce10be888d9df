/*
 * Runs a configure block on a fresh DSL builder and returns its tree; building throws if no
 * present node was set.
 */
@file:JvmName("CommandExecutionTreeDslKt")

package com.google.sherlock.frame.data.execution.commands

@DslMarker annotation class CommandExecutionTreeDsl

fun buildCommandExecutionTree(
  configure: CommandExecutionTreeDslBuilder.() -> Unit
): CommandExecutionTree {
  val builder = CommandExecutionTreeDslBuilder()
  builder.configure()
  return builder.build()
}
