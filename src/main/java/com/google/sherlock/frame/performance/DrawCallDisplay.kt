/*
 * Turns a flattened tree entry into a DrawCallModel row. The render-pass bounds come from the
 * enclosing pass. The command-buffer fields come from the secondary buffer when there is one, and
 * otherwise from the primary buffer.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.data.commandtree.CommandTree

/**
 * This command as a row of the Draw Calls tab; null unless it is a draw call inside a render pass. A
 * draw in a secondary command buffer is shown with that buffer.
 */
fun CommandTree.FlattenedCommand.toDisplayDrawCall(): DrawCallModel? {
  // A draw call outside any render pass gets no row.
  val renderPass = renderPass ?: return null
  if (!command.isDrawCall) return null
  val buffer = secondaryCommandBuffer
  return DrawCallModel(
    apiEvent = command.apiEvent,
    displayName = command.functionName,
    renderPassBegin = renderPass.vkCmdBeginRenderPass,
    renderPassEnd = renderPass.vkCmdEndRenderPass,
    commandBufferBegin = buffer?.vkBeginCommandBuffer ?: commandBuffer.vkBeginCommandBuffer,
    commandBufferEnd = buffer?.vkEndCommandBuffer ?: commandBuffer.vkEndCommandBuffer,
    commandBufferHandle = buffer?.commandBufferHandle ?: commandBuffer.commandBufferHandle,
  )
}
