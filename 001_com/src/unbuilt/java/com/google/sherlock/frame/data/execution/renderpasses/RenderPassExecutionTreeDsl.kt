package com.google.sherlock.frame.data.execution.renderpasses

/** Marks the scopes of the render pass execution tree DSL. */
@DslMarker annotation class RenderPassExecutionTreeDsl
