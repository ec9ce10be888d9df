/*
 * The top of the render-pass tree DSL; each submit call opens a submit-scope block for one
 * vkQueueSubmit.
 */
package com.google.sherlock.frame.data.execution.renderpasses

/** Scope of one vkQueuePresent: declares the submits of the frame. */
@RenderPassExecutionTreeDsl
interface RenderPassExecutionPresentScope {
  fun submit(vkQueueSubmit: Int, configure: RenderPassExecutionSubmitScope.() -> Unit)
}
