/*
 * Renders one captured draw call's DrawState as a read-only, vertically scrolling panel whose text
 * can be selected and copied. DrawCallDetailsPanel splits the state into seven sections in a fixed
 * order. Each section is a private composable that turns its slice of the state into text rows
 * through the shared Section, SubSection, LabelledValue and LabelledTable layout helpers. Handles,
 * masks, flags and stencil states are formatted to strings by the extension functions at the end.
 * Most null or empty inputs become placeholder rows such as "None", "Disabled" or "Not bound"
 * rather than disappearing; the tessellation row is the one exception.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.sherlock.frame.data.draw.Attachment
import com.google.sherlock.frame.data.draw.DrawParameters
import com.google.sherlock.frame.data.draw.DrawState
import com.google.sherlock.frame.data.draw.DynamicState
import com.google.sherlock.frame.data.draw.Framebuffer
import com.google.sherlock.frame.data.draw.RenderPass
import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.resources.SubresourceRange
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkImageAspectFlagBits
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineMultisampleStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineTessellationStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkStencilOpState

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.GroupHeader
import org.jetbrains.jewel.ui.component.HorizontallyScrollableContainer
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer
import org.jetbrains.jewel.ui.component.scrollbarContentSafePadding

/**
 * Label applies this as a fixed width, so every value and table in the panel starts at the same
 * horizontal position regardless of label length.
 */
private val LABEL_WIDTH = 160.dp
private val TABLE_COLUMN_GAP = 16.dp
/**
 * Columns narrower than this are widened, so a short header such as "X" still gets a readable
 * column; wider content grows the column past it.
 */
private val TABLE_COLUMN_MIN_WIDTH = 64.dp
/**
 * Start padding applied to a SubSection body, so its rows sit visibly under the sub-section title.
 */
private val SUB_SECTION_INDENT = 20.dp
private val SECTION_GAP = 24.dp
private val SECTION_HEADER_GAP = 8.dp
private val SUB_SECTION_GAP = 12.dp
private val SUB_SECTION_TITLE_GAP = 8.dp
private val ROW_GAP = 6.dp

@Composable
fun DrawCallDetailsPanel(drawState: DrawState) {
  // The scroll container is outermost so all sections scroll together as one page, and
  // SelectionContainer lets a drag selection span several sections.
  VerticallyScrollableContainer(modifier = Modifier.fillMaxSize()) {
    SelectionContainer {
      Column(verticalArrangement = Arrangement.spacedBy(SECTION_GAP)) {
        DrawCallSection(drawState)
        RenderPassSection(drawState.renderPass, drawState.framebuffer)
        // The render pass attachment list and the framebuffer image list are passed separately and
        // paired by position inside AttachmentsSection.
        AttachmentsSection(
          attachments = drawState.renderPass.attachments,
          images = drawState.framebuffer.images,
        )
        VertexInputSection(
          vertexBindings = drawState.vertexBindings,
          indexBinding = drawState.indexBinding,
        )
        PipelineSection(
          pipeline = drawState.pipeline,
          shaderStages = drawState.shaderStages,
          pushConstants = drawState.pushConstants,
        )
        DynamicStateSection(drawState.dynamicStates)
        DepthStencilMultisampleSection(
          depthStencilState = drawState.depthStencilState,
          multisampleState = drawState.multisampleState,
          tessellationState = drawState.tessellationState,
        )
      }
    }
  }
}

@Composable
private fun DrawCallSection(drawState: DrawState) {
  Section(
    title = "Draw Call & Command Buffer",
    scrollsHorizontally = false,
  ) {
    LabelledValue("Event ID", drawState.apiEvent.toString())
    // Handles are shown as unsigned hex through toHandleString, so a handle with its top bit set
    // does not print as a negative number.
    LabelledValue("Primary command buffer", drawState.primaryCommandBuffer.toHandleString())
    // These two rows appear only when the draw has a secondary command buffer execution; otherwise
    // the section lists only the primary buffer.
    drawState.secondaryCommandBufferExecution?.let { execution ->
      LabelledValue("Secondary command buffer", execution.commandBuffer.toHandleString())
      LabelledValue("vkCmdExecuteCommands event", execution.executeCommandsEvent.toString())
    }
    val drawParams = drawState.parameters
    DrawParametersRows(drawParams)
  }
}

@Composable
private fun DrawParametersRows(drawParams: DrawParameters?) {
  // Each parameter kind lists only the fields it has, so the rows differ between direct, indexed
  // and indirect draws. A null value means no parameters were extracted and produces a single
  // placeholder row.
  when (drawParams) {
    is DrawParameters.Draw -> {
      LabelledValue("Vertex count", drawParams.vertexCount.toString())
      LabelledValue("Instance count", drawParams.instanceCount.toString())
      LabelledValue("First vertex", drawParams.firstVertex.toString())
      LabelledValue("First instance", drawParams.firstInstance.toString())
    }
    is DrawParameters.DrawIndexed -> {
      LabelledValue("Index count", drawParams.indexCount.toString())
      LabelledValue("Instance count", drawParams.instanceCount.toString())
      LabelledValue("First index", drawParams.firstIndex.toString())
      LabelledValue("Vertex offset", drawParams.vertexOffset.toString())
      LabelledValue("First instance", drawParams.firstInstance.toString())
    }
    is DrawParameters.DrawIndirect ->
      IndirectParametersRows(
        drawParams.buffer.handle,
        drawParams.offset,
        drawParams.drawCount,
        drawParams.stride,
      )
    is DrawParameters.DrawIndexedIndirect ->
      IndirectParametersRows(
        drawParams.buffer.handle,
        drawParams.offset,
        drawParams.drawCount,
        drawParams.stride,
      )
    null -> LabelledValue("Draw parameters", "Not extracted")
  }
}

@Composable
private fun IndirectParametersRows(buffer: Long, offset: Long, drawCount: Int, stride: Int) {
  LabelledValue("Indirect buffer", buffer.toHandleString())
  LabelledValue("Offset", offset.toString())
  LabelledValue("Draw count", drawCount.toString())
  LabelledValue("Stride", stride.toString())
}

@Composable
private fun RenderPassSection(renderPass: RenderPass, framebuffer: Framebuffer) {
  Section(
    title = "Render Pass & Framebuffer",
    scrollsHorizontally = false,
  ) {
    LabelledValue("Render pass", renderPass.handle.toHandleString())
    // Handle and dimensions share one row, e.g. a 1920 by 1080 single-layer framebuffer with
    // handle 42 reads "0x2a  (1920 × 1080, layers: 1)".
    LabelledValue(
      "Framebuffer",
      "${framebuffer.handle.toHandleString()}  " +
        "(${framebuffer.width} × ${framebuffer.height}, layers: ${framebuffer.layers})",
    )
    val area = renderPass.renderArea
    LabelledValue(
      "Render area",
      "Offset: (${area.x}, ${area.y}), " + "Extent: ${area.width} × ${area.height}",
    )
  }
}

@Composable
private fun AttachmentsSection(attachments: List<Attachment>, images: List<ImageView>) {
  Section(
    title = "Render Pass Attachments",
    scrollsHorizontally = false,
  ) {
    if (attachments.isEmpty()) {
      LabelledValue("Attachments", "None")
    } else {
      Column(verticalArrangement = Arrangement.spacedBy(SUB_SECTION_GAP)) {
        // Attachment i is matched with framebuffer image i. getOrNull turns a shorter image list
        // into an "Undefined" row instead of an index exception, and the attachment's own
        // description rows below are still shown.
        attachments.forEachIndexed { index, attachment ->
          SubSection("Attachment #$index") {
            val imageViewOrNull = images.getOrNull(index)
            if (imageViewOrNull == null) {
              LabelledValue("Attachment", "Undefined")
            } else {
              LabelledValue("Image", imageViewOrNull.image.handle.toHandleString())
              LabelledValue("Image view", imageViewOrNull.handle.toHandleString())
              LabelledValue(
                "Subresource range",
                imageViewOrNull.subresourceRange.toDisplayString(),
              )
            }
            LabelledValue("Format", attachment.format.toString())
            LabelledValue("Samples", attachment.samples.toString())
            LabelledValue("Load op", attachment.loadOp.toString())
            LabelledValue("Store op", attachment.storeOp.toString())
            LabelledValue("Stencil load op", attachment.stencilLoadOp.toString())
            LabelledValue("Stencil store op", attachment.stencilStoreOp.toString())
            LabelledValue("Initial layout", attachment.initialLayout.toString())
            LabelledValue("Final layout", attachment.finalLayout.toString())
          }
        }
      }
    }
  }
}

@Composable
private fun VertexInputSection(vertexBindings: VertexBindings?, indexBinding: IndexBinding?) {
  Section(
    title = "Vertex & Index Input State",
    scrollsHorizontally = true,
  ) {
    // A null VertexBindings is treated like an empty list, so both cases show the single "None"
    // row.
    val bindings = vertexBindings?.bindings.orEmpty()
    if (bindings.isEmpty()) {
      LabelledValue("Vertex buffers", "None")
    } else {
      LabelledTable(
        label = "Vertex buffers",
        headers = listOf("Binding", "Buffer", "Offset"),
        rows =
          bindings.mapIndexed { index, binding ->
            listOf(index.toString(), binding.buffer.handle.toHandleString(), binding.offset.toString())
          },
      )
    }
    // The index buffer is summarised on one line. For example, handle 31 with offset 0 and size
    // 256 gives "0x1f  (offset: 0, size: 256, …)", followed by the index type's own toString.
    val indexSummary =
      if (indexBinding == null) {
        "None"
      } else {
        buildString {
          append(indexBinding.buffer.handle.toHandleString())
          append("  (offset: ")
          append(indexBinding.offset)
          append(", size: ")
          append(indexBinding.size)
          append(", ")
          append(indexBinding.indexType)
          append(")")
        }
      }
    LabelledValue("Index buffer", indexSummary)
  }
}

@Composable
private fun PipelineSection(
  pipeline: GraphicsPipeline?,
  shaderStages: List<ShaderStage>,
  pushConstants: List<BoundPushConstantRange>,
) {
  Section(
    title = "Pipeline & Shader Stages",
    scrollsHorizontally = false,
  ) {
    // A null pipeline is shown as "Not bound" rather than omitting the row.
    val pipelineSummary = pipeline?.handle?.toHandleString() ?: "Not bound"
    LabelledValue("Graphics pipeline", pipelineSummary)
    // The "None" row is needed because an empty list makes the loop below draw nothing at all.
    if (shaderStages.isEmpty()) {
      LabelledValue("Shader stages", "None")
    }
    for (shaderStage in shaderStages) {
      // Only the number of descriptor sets is shown per stage, not their contents.
      val descriptorSetCount = shaderStage.descriptorSets.size
      LabelledValue(
        label = "Shader stage",
        value =
          buildString {
            append(shaderStage.stage.toString())
            append("  ")
            append(shaderStage.moduleHandle.toHandleString())
            append("  (entry: \"")
            append(shaderStage.entryPoint)
            append("\", descriptor sets: ")
            append(descriptorSetCount)
            append(")")
          },
      )
    }
    // Ranges are reduced to a count and a total size. For example, ranges of 16 and 64 bytes give
    // "2 range(s), 80 bytes".
    val pushConstantSummary =
      if (pushConstants.isEmpty()) {
        "None"
      } else {
        val rangeCount = pushConstants.size
        val totalBytes = pushConstants.sumOf { it.size }
        "$rangeCount range(s), $totalBytes bytes"
      }
    LabelledValue("Push constants", pushConstantSummary)
  }
}

@Composable
private fun DynamicStateSection(dynamicStates: List<DynamicState>) {
  Section(
    title = "Dynamic States",
    scrollsHorizontally = true,
  ) {
    // Same pattern as the shader stages: an explicit "None" row, because the loop draws nothing
    // for an empty list.
    if (dynamicStates.isEmpty()) {
      LabelledValue("Dynamic states", "None")
    }
    // States are drawn in list order, one row or table per entry. Each DynamicState kind maps to
    // its own formatting.
    for (state in dynamicStates) {
      when (state) {
        is DynamicState.Viewport -> {
          if (state.viewports.isEmpty()) {
            LabelledValue("Viewports", "None")
          } else {
            // Viewports and scissors become tables with one row per slot, where the slot is the
            // position in the list. This is why the section scrolls horizontally.
            LabelledTable(
              label = "Viewports",
              headers = listOf("Slot", "X", "Y", "Width", "Height", "Min depth", "Max depth"),
              rows =
                state.viewports.mapIndexed { index, viewport ->
                  listOf(
                    index.toString(),
                    viewport.x.toString(),
                    viewport.y.toString(),
                    viewport.width.toString(),
                    viewport.height.toString(),
                    viewport.minDepth.toString(),
                    viewport.maxDepth.toString(),
                  )
                },
            )
          }
        }
        is DynamicState.Scissor -> {
          if (state.scissors.isEmpty()) {
            LabelledValue("Scissors", "None")
          } else {
            LabelledTable(
              label = "Scissors",
              headers = listOf("Slot", "X", "Y", "Width", "Height"),
              rows =
                state.scissors.mapIndexed { index, scissor ->
                  listOf(
                    index.toString(),
                    scissor.offset.x.toString(),
                    scissor.offset.y.toString(),
                    scissor.extent.width.toString(),
                    scissor.extent.height.toString(),
                  )
                },
            )
          }
        }
        is DynamicState.LineWidth -> LabelledValue("Line width", state.lineWidth.toString())
        is DynamicState.DepthBias ->
          LabelledValue(
            "Depth bias",
            "Constant: ${state.constantFactor}, " +
              "Clamp: ${state.clamp}, " +
              "Slope: ${state.slopeFactor}",
          )
        is DynamicState.BlendConstants ->
          LabelledValue("Blend constants", "(${state.r}, ${state.g}, ${state.b}, ${state.a})")
        is DynamicState.DepthBounds ->
          LabelledValue("Depth bounds", "Min: ${state.min}, Max: ${state.max}")
        is DynamicState.StencilCompareMask ->
          LabelledValue(
            "Stencil compare mask",
            "Front: ${state.front.toHexOrUnsetString()}, " +
              "Back: ${state.back.toHexOrUnsetString()}",
          )
        is DynamicState.StencilWriteMask ->
          LabelledValue(
            "Stencil write mask",
            "Front: ${state.front.toHexOrUnsetString()}, " +
              "Back: ${state.back.toHexOrUnsetString()}",
          )
        is DynamicState.StencilReference ->
          LabelledValue(
            "Stencil reference",
            "Front: ${state.front.toHexOrUnsetString()}, " +
              "Back: ${state.back.toHexOrUnsetString()}",
          )
      }
    }
  }
}

@Composable
private fun DepthStencilMultisampleSection(
  depthStencilState: VkPipelineDepthStencilStateCreateInfo?,
  multisampleState: VkPipelineMultisampleStateCreateInfo?,
  tessellationState: VkPipelineTessellationStateCreateInfo?,
) {
  Section(
    title = "Depth, Stencil & Multisampling",
    scrollsHorizontally = false,
  ) {
    // A null depth/stencil state collapses to one "Disabled" row, and none of the detail rows
    // below are drawn.
    if (depthStencilState == null) {
      LabelledValue("Depth / stencil", "Disabled")
    } else {
      LabelledValue(
        "Depth test / write",
        "Test: ${depthStencilState.depthTestEnable.toBoolean().toEnabledString()}, " +
          "Write: ${depthStencilState.depthWriteEnable.toBoolean().toEnabledString()}, " +
          "Compare: ${depthStencilState.depthCompareOp}",
      )
      // Min and max bounds are shown only when the bounds test is enabled; otherwise the row just
      // says "Disabled".
      if (depthStencilState.depthBoundsTestEnable.toBoolean()) {
        LabelledValue(
          "Depth bounds test",
          "Min: ${depthStencilState.minDepthBounds}, Max: ${depthStencilState.maxDepthBounds}",
        )
      } else {
        LabelledValue("Depth bounds test", "Disabled")
      }
      LabelledValue(
        "Stencil test",
        depthStencilState.stencilTestEnable.toBoolean().toEnabledString(),
      )
      // Per-face stencil operations are listed only when the stencil test is enabled, since the
      // row above already reports that flag.
      if (depthStencilState.stencilTestEnable.toBoolean()) {
        LabelledValue("Stencil front", depthStencilState.front.toDisplayString())
        LabelledValue("Stencil back", depthStencilState.back.toDisplayString())
      }
    }
    if (multisampleState == null) {
      LabelledValue("Multisampling", "Disabled")
    } else {
      LabelledValue(
        "Multisampling",
        "Samples: ${multisampleState.rasterizationSamples}, " +
          "Sample shading: ${multisampleState.sampleShadingEnable.toBoolean().toEnabledString()}",
      )
      LabelledValue(
        "Alpha to coverage / one",
        "${multisampleState.alphaToCoverageEnable.toBoolean().toEnabledString()} / " +
          multisampleState.alphaToOneEnable.toBoolean().toEnabledString(),
      )
    }
    // Unlike the other states, a null tessellation state produces no row at all.
    if (tessellationState != null) {
      LabelledValue("Tessellation", "Patch control points: ${tessellationState.patchControlPoints}")
    }
  }
}

/**
 * Draws a group header and then the content as a column spaced by ROW_GAP. When
 * scrollsHorizontally is true, the column is wrapped in a horizontal scroller. Its bottom padding
 * keeps the scrollbar from covering the last row. Every caller passes scrollsHorizontally
 * explicitly.
 */
@Composable
private fun Section(
  title: String,
  scrollsHorizontally: Boolean = false,
  content: @Composable ColumnScope.() -> Unit,
) {
  Column {
    GroupHeader(title, modifier = Modifier.padding(bottom = SECTION_HEADER_GAP))
    if (scrollsHorizontally) {
      HorizontallyScrollableContainer {
        Column(
          modifier = Modifier.padding(bottom = scrollbarContentSafePadding()),
          verticalArrangement = Arrangement.spacedBy(ROW_GAP),
        ) {
          content()
        }
      }
    } else {
      Column(verticalArrangement = Arrangement.spacedBy(ROW_GAP)) { content() }
    }
  }
}

/**
 * Stacks a plain title above its content. The content is indented by SUB_SECTION_INDENT and spaced
 * like section rows.
 */
@Composable
private fun SubSection(title: String, content: @Composable ColumnScope.() -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(SUB_SECTION_TITLE_GAP)) {
    Text(title)
    Column(
      modifier = Modifier.padding(start = SUB_SECTION_INDENT),
      verticalArrangement = Arrangement.spacedBy(ROW_GAP),
    ) {
      content()
    }
  }
}

@Composable
private fun LabelledValue(label: String, value: String) {
  // Top alignment keeps the label level with the first line of a value that wraps or is taller
  // than the label.
  Row(verticalAlignment = Alignment.Top) {
    Label(label)
    Value(value)
  }
}

/**
 * Draws the table column by column: for each header, a Column holds the header and then that
 * column's cell from every row. Cells line up across columns only because each Value is one text
 * line of the same height. Each row needs at least headers.size entries, or row[columnIndex]
 * throws.
 */
@Composable
private fun LabelledTable(label: String, headers: List<String>, rows: List<List<String>>) {
  Row(verticalAlignment = Alignment.Top) {
    Label(label)
    Row(
      horizontalArrangement = Arrangement.spacedBy(TABLE_COLUMN_GAP),
      verticalAlignment = Alignment.Top,
    ) {
      for ((columnIndex, header) in headers.withIndex()) {
        Column(modifier = Modifier.widthIn(min = TABLE_COLUMN_MIN_WIDTH)) {
          Text(header, color = JewelTheme.globalColors.text.info)
          for (row in rows) {
            Value(row[columnIndex])
          }
        }
      }
    }
  }
}

@Composable
private fun Label(label: String) {
  // Labels take the theme's info text colour and the fixed LABEL_WIDTH, which sets them apart from
  // values and aligns them.
  Text(label, modifier = Modifier.width(LABEL_WIDTH), color = JewelTheme.globalColors.text.info)
}

@Composable
private fun Value(value: String) {
  // Values use the editor font family from the theme, which sets them apart from the labels.
  Text(value, fontFamily = JewelTheme.editorTextStyle.fontFamily)
}

/**
 * toULong reinterprets the 64 bits as unsigned, so -1 becomes 0xffffffffffffffff. There is no zero
 * padding, so 255 becomes 0xff.
 */
private fun Long.toHandleString(): String {
  return "0x${this.toULong().toString(16)}"
}

private fun Int?.toHexOrUnsetString(): String {
  return this?.let { "0x${it.toUInt().toString(16)}" } ?: "Unset"
}

private fun Boolean.toEnabledString(): String {
  return if (this) "Enabled" else "Disabled"
}

private fun SubresourceRange.toDisplayString(): String {
  // Every enum entry the Flags set reports as contained in the mask is collected first. The
  // comment below states how the names are then chosen.
  val flags = Flags(aspectMask)
  val bitFlags = VkImageAspectFlagBits.entries.filter { it in flags }
  // An empty mask is named by the zero-valued flag; otherwise only single-bit flags are named.
  val derivedName =
    if (flags.isEmpty()) {
      bitFlags.filter { it.value == 0 }.toSet()
    } else {
      bitFlags.filter { it.value.countOneBits() == 1 }.toSet()
    }
  // distinctBy keeps only the first entry in declaration order for each numeric value, so aliases
  // sharing a value are named once. Names are joined with " | ".
  val aspectName = derivedName.distinctBy { it.value }.joinToString(" | ")
  // The raw mask is always shown as unsigned hex, and the name list is appended only when
  // non-empty. Levels and layers read base/count, e.g. base 0 with count 1 gives "Mip: 0/1".
  return "Aspect: 0x${aspectMask.toUInt().toString(16)}" + (if (aspectName.isEmpty()) "" else " ($aspectName)") +
    ", Mip: $baseMipLevel/$levelCount, Layer: $baseArrayLayer/$layerCount"
}

/**
 * Puts all four stencil operations of one face on a single line, using each value's own toString.
 */
private fun VkStencilOpState.toDisplayString(): String {
  return "Fail: $failOp, Pass: $passOp, Depth fail: $depthFailOp, Compare: $compareOp"
}
