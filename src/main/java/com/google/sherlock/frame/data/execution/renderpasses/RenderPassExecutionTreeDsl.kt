package com.google.sherlock.frame.data.execution.renderpasses

/** Marks the scopes of the render pass execution tree DSL. */
@DslMarker annotation class RenderPassExecutionTreeDsl

/**
 * configure completes before build, so every call made in the block is reflected.
 */
fun buildRenderPassExecutionTree(configure: RenderPassExecutionTreeDslBuilder.() -> Unit): RenderPassExecutionTree {
    val builder = RenderPassExecutionTreeDslBuilder()
    builder.configure()
    return builder.build()
}
