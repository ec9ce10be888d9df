package com.google.sherlock.frame.data.execution.commandbuffers

fun buildCommandBufferExecutionTree(
    configure: CommandBufferExecutionTreeDslBuilder.() -> Unit
): CommandBufferExecutionTree = CommandBufferExecutionTreeDslBuilder().also {
    // configure fills the builder before build is called on it.
    configure(it)
}.build()
