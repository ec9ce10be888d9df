/*
 * Builds a RenderPassExecutionTree through a DSL: present configures its scope and stores the
 * resulting root, and build returns that root or fails if present was never called.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import androidx.compose.runtime.internal.StabilityInferred

@RenderPassExecutionTreeDsl
@StabilityInferred(parameters = 0)
class RenderPassExecutionTreeDslBuilder {
  private var rootPresent: RenderPassExecutionTree? = null

  fun present(vkQueuePresent: Int, configure: RenderPassExecutionPresentScope.() -> Unit) {
    // A second present call fails here instead of replacing the first root.
    check(rootPresent == null) { "A present node has already been defined in this tree." }
    val scope = RenderPassExecutionPresentScopeImpl(vkQueuePresent)
    scope.configure()
    rootPresent = scope.build()
  }

  fun build(): RenderPassExecutionTree =
    rootPresent ?: error("A present node must be defined in the tree.")
}
