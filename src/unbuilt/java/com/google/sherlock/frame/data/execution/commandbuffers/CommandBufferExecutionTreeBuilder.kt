package com.google.sherlock.frame.data.execution.commandbuffers

import java.util.Comparator

/**
 * Entry point for building a [CommandBufferExecutionTree] using a type-safe DSL.
 *
 * This function initializes the top-level scope and provides a clean, declarative
 * way to construct the tree representing the Vulkan command buffer lifecycle.
 */
fun buildCommandBufferExecutionTree(
    configure: CommandBufferExecutionTreeDslBuilder.() -> Unit
): CommandBufferExecutionTree {
  val builder = CommandBufferExecutionTreeDslBuilder()
  // Runs the whole block before building, so present may be called anywhere inside it.
  builder.configure()
  // Throws IllegalStateException when the block never called present.
  return builder.build()
}

/**
 * Sorts primary command buffers by their submission order: batch index first,
 * then buffer index.
 */
internal fun List<CommandBufferExecutionTree.PrimaryCommandBuffer>.sortBySubmission() =
    this.sortedWith(
        Comparator.comparingInt<CommandBufferExecutionTree.PrimaryCommandBuffer> { it.batchIndex }
            .thenComparingInt { it.bufferIndex }
    )
