/*
 * Defines the shared interface for execution paths, which all expose vkQueuePresent, and extension
 * functions that extend one path a level deeper. Each function copies every field of its receiver
 * unchanged and adds the new values, so present.submit(3).buffer(0, 1, 7).command(9) builds a full
 * path step by step. Calls must follow the nesting: submit, then buffer, then command or
 * renderPass, then executes and command again.
 */
package com.google.sherlock.frame.data.execution

sealed interface ExecutionPath {
    val vkQueuePresent: Int
}

fun Present.submit(vkQueueSubmit: Int) = Submit(
    vkQueuePresent = vkQueuePresent,
    vkQueueSubmit = vkQueueSubmit
)

fun Submit.buffer(
    batchIndex: Int,
    bufferIndex: Int,
    primaryVkBeginCommandBuffer: Int
) = PrimaryCommandBuffer(
    vkQueuePresent = vkQueuePresent,
    vkQueueSubmit = vkQueueSubmit,
    batchIndex = batchIndex,
    bufferIndex = bufferIndex,
    primaryVkBeginCommandBuffer = primaryVkBeginCommandBuffer
)

fun PrimaryCommandBuffer.command(
    apiEvent: Int,
) = PrimaryCommandBufferCommand(
    vkQueuePresent = vkQueuePresent,
    vkQueueSubmit = vkQueueSubmit,
    batchIndex = batchIndex,
    bufferIndex = bufferIndex,
    primaryVkBeginCommandBuffer = primaryVkBeginCommandBuffer,
    apiEvent = apiEvent
)

/**
 * Branches off a primary command buffer like command does, but ends in a RenderPass that records
 * vkCmdBeginRenderPass.
 */
fun PrimaryCommandBuffer.renderPass(
    vkCmdBeginRenderPass: Int,
) = RenderPass(
    vkQueuePresent = vkQueuePresent,
    vkQueueSubmit = vkQueueSubmit,
    batchIndex = batchIndex,
    bufferIndex = bufferIndex,
    primaryVkBeginCommandBuffer = primaryVkBeginCommandBuffer,
    vkCmdBeginRenderPass = vkCmdBeginRenderPass,
)

/**
 * The receiver's apiEvent is stored as vkCmdExecuteCommands; it is the only field renamed on the
 * way down.
 */
fun PrimaryCommandBufferCommand.executes(
    executionIndex: Int,
    secondaryVkBeginCommandBuffer: Int
) = SecondaryCommandBuffer(
    vkQueuePresent = vkQueuePresent,
    vkQueueSubmit = vkQueueSubmit,
    batchIndex = batchIndex,
    bufferIndex = bufferIndex,
    primaryVkBeginCommandBuffer = primaryVkBeginCommandBuffer,
    vkCmdExecuteCommands = apiEvent,
    executionIndex = executionIndex,
    secondaryVkBeginCommandBuffer = secondaryVkBeginCommandBuffer,
)

fun SecondaryCommandBuffer.command(
    apiEvent: Int
) = SecondaryCommandBufferCommand(
    vkQueuePresent = vkQueuePresent,
    vkQueueSubmit = vkQueueSubmit,
    batchIndex = batchIndex,
    bufferIndex = bufferIndex,
    primaryVkBeginCommandBuffer = primaryVkBeginCommandBuffer,
    vkCmdExecuteCommands = vkCmdExecuteCommands,
    executionIndex = executionIndex,
    secondaryVkBeginCommandBuffer = secondaryVkBeginCommandBuffer,
    apiEvent = apiEvent
)
