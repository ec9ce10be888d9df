/*
 * Collects the submits under one present. Each submit call builds its own scope, runs the
 * configure block on it and appends the result.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal class RenderPassExecutionPresentScopeImpl(private val vkQueuePresent: Int) : RenderPassExecutionPresentScope {
  private val submits = mutableListOf<RenderPassExecutionTree.Submit>()

  override fun submit(vkQueueSubmit: Int, configure: RenderPassExecutionSubmitScope.() -> Unit) {
    val scope = RenderPassExecutionSubmitScopeImpl(vkQueueSubmit = vkQueueSubmit)
    scope.configure()
    submits += scope.build()
  }

  /**
   * toList copies the list, so later submit calls do not alter a tree that was already built.
   */
  fun build(): RenderPassExecutionTree = RenderPassExecutionTree.createTree(
    vkQueuePresent = vkQueuePresent,
    submits = submits.toList(),
  )
}
