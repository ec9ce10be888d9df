package com.google.sherlock.frame.data.execution.commandbuffers

/**
 * A scope for constructing the entire CommandBufferExecutionTree.
 */
@CommandBufferExecutionTreeDsl
class CommandBufferExecutionTreeDslBuilder {
  private var rootPresent: CommandBufferExecutionTree? = null

  /**
   * The entry point for defining the execution tree. Defines the terminal
   * vkQueuePresent node and opens the present scope.
   */
  fun present(
      vkQueuePresent: Int,
      configure: CommandBufferExecutionPresentScope.() -> Unit,
  ) {
    val scope = CommandBufferExecutionPresentScopeImpl(vkQueuePresent)
    scope.configure()
    // A second present call replaces the earlier tree, so only the last one is kept.
    rootPresent = scope.build()
  }

  /**
   * Builds the final immutable CommandBufferExecutionTree.
   */
  fun build(): CommandBufferExecutionTree {
    // error throws IllegalStateException when present was never called.
    val present = rootPresent ?: error("A present node must be defined in the tree.")
    return present
  }
}
