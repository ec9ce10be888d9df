/*
 * Turns an ExecutionTree into a CommandTreeNode hierarchy using the buildCommandTree scope.
 * Control flows from toCommandTree through submits and primary command buffers, and
 * addPrimaryChild then dispatches each child to a command, secondary-buffer, render-pass or
 * debug-label builder. Debug labels recurse back into the same dispatcher. Small path data classes
 * carry indices downward, from present to submit, buffer and event, so that each inspectable node
 * gets a complete path. Render-pass debug names are resolved once, at construction, through
 * debugInfo and HandleFormatter, and debugInfo is queried again whenever a debug label is added.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.data.debuginfo.DebugInfoDataSource
import com.google.sherlock.frame.data.execution.ApiEventPath
import com.google.sherlock.frame.data.execution.ExecutionTree
import com.google.sherlock.frame.data.execution.PrimaryApiEventPath
import com.google.sherlock.frame.data.execution.RenderPassPath
import com.google.sherlock.frame.data.execution.SecondaryApiEventPath
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.renderpass.RenderPassSummary
import com.google.sherlock.frame.vulkan.types.VkDebugUtilsLabelEXT
import com.google.sherlock.frame.vulkan.types.hasColor

/**
 * Transformer that converts an ExecutionTree to a CommandTree.
 *
 * This transformer traverses the ExecutionTree structure and converts it to a CommandTree
 * representation. It handles the conversion of various node types including presents, submits,
 * command buffers, render passes, commands, and debug labels.
 *
 * @property commandNames Data source for retrieving command names
 * @property renderPasses Render-pass summaries used to look up render-pass debug names
 * @property debugInfo Data source for retrieving debug labels and other debug info
 */
internal class ExecutionCommandTreeTransformer(
  private val commandNames: CommandNamePool,
  renderPasses: List<RenderPassSummary>,
  private val debugInfo: DebugInfoDataSource,
) {
  /**
   * Built once, when the object is constructed. The key has no present index, so lookups at
   * render-pass time match only on submit, batch, buffer and begin-event indices. If two summaries
   * produce equal keys, associate keeps the later one.
   */
  private val renderPassDebugNames = renderPasses.associate { summary ->
    val beginCommand =
      RenderPassKey(
        vkQueueSubmit = summary.vkQueueSubmit,
        batchIndex = summary.batchIndex,
        bufferIndex = summary.bufferIndex,
        vkCmdBeginRenderPass = summary.vkCmdBeginRenderPass,
      )

    // A new formatter is made for each summary because each one is bound to that summary's
    // vkQueueSubmit index.
    val handleFormatter =
      HandleFormatter(dataSource = debugInfo, vkQueueSubmit = summary.vkQueueSubmit)
    val debugName = handleFormatter.renderPass(summary.handle).debugName

    beginCommand to debugName
  }

  /**
   * Converts an ExecutionTree to a CommandTree.
   *
   * @param tree The ExecutionTree to convert
   * @return The converted CommandTree root node
   */
  fun toCommandTree(tree: ExecutionTree): CommandTreeNode {
    // The root path holds only the present index, and each nested level copies it and adds its own
    // indices.
    val path = PresentPath(vkQueuePresent = tree.vkQueuePresent)

    return buildCommandTree {
      // The root node is always named PRESENT_NAME, and submits are appended in the order the tree
      // lists them.
      basic(name = PRESENT_NAME) { tree.submits.forEach { submit -> addSubmit(path, submit) } }
    }
  }

  private fun CommandTreeScope.addSubmit(path: PresentPath, submit: ExecutionTree.Submit) {
    // The submit node itself is a basic, non-inspectable node; its path only flows down to the
    // buffers beneath it.
    val submitPath = path.submit(vkQueueSubmit = submit.vkQueueSubmit)

    basic(name = SUBMIT_NAME) {
      submit.primaryCommandBuffers.forEach { primary -> addPrimaryCommandBuffer(submitPath, primary) }
    }
  }

  private fun CommandTreeScope.addPrimaryCommandBuffer(
    path: SubmitPath,
    primary: ExecutionTree.PrimaryCommandBuffer,
  ) {
    // A primary buffer is located by the pair of batch index and buffer index within its submit.
    val primaryBufferPath =
      path.primaryBuffer(batchIndex = primary.batchIndex, bufferIndex = primary.bufferIndex)

    basic(name = PRIMARY_COMMAND_BUFFER_NAME) {
      primary.children.forEach { child -> addPrimaryChild(primaryBufferPath, child) }
    }
  }

  private fun CommandTreeScope.addPrimaryChild(
    path: PrimaryBufferPath,
    child: ExecutionTree.PrimaryCommandBuffer.Child,
  ) {
    when (child) {
      is ExecutionTree.Command -> addCommand(path, child)
      is ExecutionTree.SecondaryCommandBuffer -> addSecondaryCommandBuffer(path, child)
      is ExecutionTree.RenderPass -> addRenderPass(path, child)
      is ExecutionTree.PrimaryCommandBuffer.DebugLabel -> {
        // A label node does not extend the path, so commands nested under any depth of labels get
        // the same primary-buffer path as direct children.
        addDebugLabel(beginApiEvent = child.begin) {
          child.children.forEach { grandChild -> addPrimaryChild(path, grandChild) }
        }
      }
    }
  }

  private fun CommandTreeScope.addRenderPass(
    path: PrimaryBufferPath,
    renderPass: ExecutionTree.RenderPass,
  ) {
    // Only the render-pass node receives a RenderPassPath; its children still get the
    // primary-buffer path, so commands inside it yield PrimaryApiEventPath values.
    val renderPassPath = path.renderPass(vkCmdBeginRenderPass = renderPass.vkCmdBeginRenderPass)
    val renderPassKey =
      RenderPassKey(
        vkQueueSubmit = renderPassPath.vkQueueSubmit,
        batchIndex = renderPassPath.batchIndex,
        bufferIndex = renderPassPath.bufferIndex,
        vkCmdBeginRenderPass = renderPassPath.vkCmdBeginRenderPass,
      )
    // A missing key and an empty stored name both fall back; for example, a lookup that returns
    // null becomes "", and ifEmpty then gives "vkCmdBeginRenderPass".
    val text = renderPassDebugNames[renderPassKey].orEmpty().ifEmpty { FALLBACK_RENDER_PASS_NAME }

    inspectable(path = renderPassPath, name = text) {
      renderPass.children.forEach { child -> addRenderPassChild(path, child) }
    }
  }

  private fun CommandTreeScope.addRenderPassChild(
    path: PrimaryBufferPath,
    child: ExecutionTree.RenderPass.Child,
  ) {
    // The render-pass child set has no RenderPass case, so this dispatcher never opens a nested
    // render pass.
    when (child) {
      is ExecutionTree.Command -> addCommand(path, child)
      is ExecutionTree.SecondaryCommandBuffer -> addSecondaryCommandBuffer(path, child)
      is ExecutionTree.RenderPass.DebugLabel -> {
        addDebugLabel(beginApiEvent = child.begin) {
          child.children.forEach { grandChild -> addRenderPassChild(path, grandChild) }
        }
      }
    }
  }

  private fun CommandTreeScope.addSecondaryCommandBuffer(
    path: PrimaryBufferPath,
    secondary: ExecutionTree.SecondaryCommandBuffer,
  ) {
    // A secondary buffer is located by its vkCmdExecuteCommands event plus executionIndex. Its
    // children switch to this path, so their commands produce SecondaryApiEventPath values.
    val secondaryBufferPath =
      path.secondaryBuffer(
        vkCmdExecuteCommands = secondary.vkCmdExecuteCommands,
        executionIndex = secondary.executionIndex,
      )

    basic(name = SECONDARY_COMMAND_BUFFER_NAME) {
      secondary.children.forEach { child -> addSecondaryChild(secondaryBufferPath, child) }
    }
  }

  private fun CommandTreeScope.addSecondaryChild(
    path: SecondaryBufferPath,
    child: ExecutionTree.SecondaryCommandBuffer.Child,
  ) {
    // Secondary buffers hold only commands and labels; labels recurse with the unchanged secondary
    // path.
    when (child) {
      is ExecutionTree.Command -> addCommand(path, child)
      is ExecutionTree.SecondaryCommandBuffer.DebugLabel -> {
        addDebugLabel(beginApiEvent = child.begin) {
          child.children.forEach { grandChild -> addSecondaryChild(path, grandChild) }
        }
      }
    }
  }

  private fun CommandTreeScope.addDebugLabel(
    beginApiEvent: Int,
    children: CommandTreeScope.() -> Unit,
  ) {
    // The label is looked up by the API event index that begins it. A null label yields the
    // fallback name and no marker. A label with an empty name still gets its marker but takes the
    // fallback name.
    val label = debugInfo.getDebugLabel(beginIndex = beginApiEvent)
    val name = label?.labelName.orEmpty().ifEmpty { FALLBACK_DEBUG_LABEL_NAME }
    val marker = label?.toMarker()

    basic(name = name, marker = marker, children = children)
  }

  /**
   * A marker is always built when a label exists; its color is null unless hasColor is set, in
   * which case the r, g, b and a components are copied unchanged.
   */
  private fun VkDebugUtilsLabelEXT.toMarker() =
    CommandTreeNode.Marker(
      color =
        when {
          hasColor -> CommandTreeNode.Color(r = r, g = g, b = b, a = a)
          else -> null
        }
    )

  private fun CommandTreeScope.addCommand(
    path: BufferPath,
    command: ExecutionTree.Command,
  ) {
    // The path kind decides the event path type; an event with no pooled name is shown as
    // "Command".
    inspectable(
      path = path.apiEvent(apiEvent = command.apiEvent),
      name = commandNames.getOrDefault(command.apiEvent, defaultValue = FALLBACK_COMMAND_NAME),
    )
  }

  /**
   * Data-class equality over these four ints is what makes map lookups in addRenderPass match the
   * keys built from summaries.
   */
  private data class RenderPassKey(
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val vkCmdBeginRenderPass: Int,
  )

  /**
   * Each path class copies all of its parent's fields and adds one level, so a deeper path always
   * includes the present and submit indices.
   */
  private data class PresentPath(
    val vkQueuePresent: Int,
  ) {
    fun submit(vkQueueSubmit: Int): SubmitPath =
      SubmitPath(vkQueuePresent = vkQueuePresent, vkQueueSubmit = vkQueueSubmit)
  }

  private data class SubmitPath(
    val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
  ) {
    fun primaryBuffer(batchIndex: Int, bufferIndex: Int): PrimaryBufferPath =
      PrimaryBufferPath(
        vkQueuePresent = vkQueuePresent,
        vkQueueSubmit = vkQueueSubmit,
        batchIndex = batchIndex,
        bufferIndex = bufferIndex,
      )
  }

  private data class PrimaryBufferPath(
    val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
  ) : BufferPath {
    /**
     * Events recorded directly in a primary buffer, including those inside render passes and
     * labels, are addressed through this path.
     */
    override fun apiEvent(apiEvent: Int): PrimaryApiEventPath =
      PrimaryApiEventPath(
        vkQueuePresent = vkQueuePresent,
        vkQueueSubmit = vkQueueSubmit,
        batchIndex = batchIndex,
        bufferIndex = bufferIndex,
        apiEvent = apiEvent,
      )

    fun renderPass(vkCmdBeginRenderPass: Int): RenderPassPath =
      RenderPassPath(
        vkQueuePresent = vkQueuePresent,
        vkQueueSubmit = vkQueueSubmit,
        batchIndex = batchIndex,
        bufferIndex = bufferIndex,
        vkCmdBeginRenderPass = vkCmdBeginRenderPass,
      )

    fun secondaryBuffer(
      vkCmdExecuteCommands: Int,
      executionIndex: Int,
    ): SecondaryBufferPath =
      SecondaryBufferPath(
        vkQueuePresent = vkQueuePresent,
        vkQueueSubmit = vkQueueSubmit,
        batchIndex = batchIndex,
        bufferIndex = bufferIndex,
        vkCmdExecuteCommands = vkCmdExecuteCommands,
        executionIndex = executionIndex,
      )
  }

  private data class SecondaryBufferPath(
    val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val vkCmdExecuteCommands: Int,
    val executionIndex: Int,
  ) : BufferPath {
    /**
     * This adds the event index to the full chain of primary-buffer indices plus the
     * execute-commands indices.
     */
    override fun apiEvent(apiEvent: Int): SecondaryApiEventPath =
      SecondaryApiEventPath(
        vkQueuePresent = vkQueuePresent,
        vkQueueSubmit = vkQueueSubmit,
        batchIndex = batchIndex,
        bufferIndex = bufferIndex,
        vkCmdExecuteCommands = vkCmdExecuteCommands,
        executionIndex = executionIndex,
        apiEvent = apiEvent,
      )
  }

  /**
   * Sealed so that addCommand can take either a primary or a secondary buffer path and obtain the
   * matching event path polymorphically.
   */
  private sealed interface BufferPath {
    fun apiEvent(apiEvent: Int): ApiEventPath
  }

  private companion object {
    /**
     * These are the display names for the structural nodes; the fallback names are used only when
     * a lookup returns nothing or an empty string.
     */
    const val PRESENT_NAME = "vkQueuePresentKHR"
    const val SUBMIT_NAME = "vkQueueSubmit"
    const val PRIMARY_COMMAND_BUFFER_NAME = "vkBeginCommandBuffer"
    const val SECONDARY_COMMAND_BUFFER_NAME = "vkCmdExecuteCommands"
    const val FALLBACK_COMMAND_NAME = "Command"
    const val FALLBACK_RENDER_PASS_NAME = "vkCmdBeginRenderPass"
    const val FALLBACK_DEBUG_LABEL_NAME = "Debug Label"
  }
}
