@file:JvmName("CommandExecutionTreeBuilderKt")

package com.google.sherlock.frame.data.execution.commands

/**
 * Runs the DSL block on a fresh builder. Throws IllegalStateException if the block never calls
 * present.
 */
fun buildCommandExecutionTree(
  configure: CommandExecutionTreeDslBuilder.() -> Unit
): CommandExecutionTree {
  val builder = CommandExecutionTreeDslBuilder()
  builder.configure()
  return builder.build()
}

// Drops the begin and end markers of a command buffer from its command sequence.
internal fun Sequence<Int>.excludeDelimiters(
  vkBeginCommandBuffer: Int,
  vkEndCommandBuffer: Int,
) = filter { command -> command != vkBeginCommandBuffer && command != vkEndCommandBuffer }
