package com.google.sherlock.frame.data.execution.renderpasses

import com.google.sherlock.frame.data.execution.commandbuffers.CommandBufferExecutionTree

/**
 * Field-for-field copy; execution indices are kept so createRenderPass can order secondaries
 * inside a pass.
 */
internal fun CommandBufferExecutionTree.SecondaryCommandBuffer.toSecondaryCommandBuffer(): RenderPassExecutionTree.SecondaryCommandBuffer =
    RenderPassExecutionTree.createSecondaryCommandBuffer(
        bufferHandle = bufferHandle,
        vkCmdExecuteCommands = vkCmdExecuteCommands,
        executionIndex = executionIndex,
        vkBeginCommandBuffer = vkBeginCommandBuffer,
        vkEndCommandBuffer = vkEndCommandBuffer,
    )
