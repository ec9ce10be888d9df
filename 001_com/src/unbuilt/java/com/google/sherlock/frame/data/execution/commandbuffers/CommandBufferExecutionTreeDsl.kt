package com.google.sherlock.frame.data.execution.commandbuffers

/**
 * Annotation to mark a scope as part of the CommandBufferExecutionTree DSL,
 * preventing implicit access to outer scopes.
 */
@DslMarker annotation class CommandBufferExecutionTreeDsl
