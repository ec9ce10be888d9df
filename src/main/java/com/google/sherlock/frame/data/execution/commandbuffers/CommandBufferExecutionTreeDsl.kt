package com.google.sherlock.frame.data.execution.commandbuffers

/**
 * Annotation to mark a scope as part of the CommandBufferExecutionTree DSL,
 * preventing implicit access to outer scopes.
 */
@DslMarker annotation class CommandBufferExecutionTreeDsl

fun buildCommandBufferExecutionTree(
    configure: CommandBufferExecutionTreeDslBuilder.() -> Unit
): CommandBufferExecutionTree = CommandBufferExecutionTreeDslBuilder().also {
    // configure fills the builder before build is called on it.
    configure(it)
}.build()
