/*
 * Collects the root present node for the tree DSL, and build returns it or throws
 * IllegalStateException when no present call ran.
 */
package com.google.sherlock.frame.data.execution.commands

@CommandExecutionTreeDsl
class CommandExecutionTreeDslBuilder {
  private var rootPresent: CommandExecutionTree? = null

  fun present(vkQueuePresent: Int, configure: CommandExecutionPresentScope.() -> Unit) {
    val scope = CommandExecutionPresentScopeImpl(vkQueuePresent)
    scope.configure()
    // A later present call replaces any earlier root.
    rootPresent = scope.build()
  }

  fun build(): CommandExecutionTree =
    rootPresent ?: error("A present node must be defined in the tree.")
}
