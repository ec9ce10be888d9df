/*
 * Renders a selectable, vertically scrolling panel that describes one captured draw call held in a
 * DrawState. DrawCallDetailsPanel stacks a fixed series of sections in order: command and
 * parameters, render pass and framebuffer, attachments, vertex and index input, pipeline and
 * shaders, dynamic states, and finally depth, stencil, multisampling and tessellation. Each
 * section gets its slice of the same DrawState plus the shared HandleFormatter, which turns raw
 * object handles into values shown with HandleText. Section and SubSection give every block the
 * same header, indentation and spacing, and the small private extension functions at the end turn
 * enums, masks and structs into display strings.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.HandleText
import com.google.sherlock.frame.data.draw.Attachment
import com.google.sherlock.frame.data.draw.DrawParameters
import com.google.sherlock.frame.data.draw.DrawState
import com.google.sherlock.frame.data.draw.DynamicState
import com.google.sherlock.frame.data.draw.Framebuffer
import com.google.sherlock.frame.data.draw.RenderPass
import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.resources.ComponentMapping
import com.google.sherlock.frame.resources.Image
import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.resources.SubresourceRange
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.enums.VkImageViewType
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkImageAspectFlagBits
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineMultisampleStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineTessellationStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkStencilOpState
import org.jetbrains.jewel.ui.component.GroupHeader
import org.jetbrains.jewel.ui.component.HorizontallyScrollableContainer
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer
import org.jetbrains.jewel.ui.component.scrollbarContentSafePadding

/**
 * Entry point for the panel; the order of the section calls below is the order in which they
 * appear on screen.
 */
@Composable
fun DrawCallDetailsPanel(drawState: DrawState, handleFormatter: HandleFormatter) {
  VerticallyScrollableContainer(Modifier.fillMaxSize()) {
    // One SelectionContainer wraps every section, so a selection can run across rows and sections
    // instead of stopping at each label.
    SelectionContainer {
      // SECTION_GAP (24dp) separates whole sections; spacing inside a section is set separately by
      // Section through ROW_GAP.
      Column(verticalArrangement = Arrangement.spacedBy(SECTION_GAP)) {
        DrawCallSection(drawState, handleFormatter)
        RenderPassSection(drawState.renderPass, drawState.framebuffer, handleFormatter)
        // Attachment descriptions come from the render pass and image views from the framebuffer
        // as two separate lists; AttachmentsSection pairs them up by position.
        AttachmentsSection(drawState.renderPass.attachments, drawState.framebuffer.images, handleFormatter)
        VertexInputSection(drawState.vertexBindings, drawState.indexBinding, handleFormatter)
        PipelineSection(drawState.pipeline, drawState.shaderStages, drawState.pushConstants, handleFormatter)
        DynamicStateSection(drawState.dynamicStates)
        DepthStencilMultisampleSection(
          drawState.depthStencilState,
          drawState.multisampleState,
          drawState.tessellationState
        )
      }
    }
  }
}

// Section 1: Draw Call & Command Buffer Information
@Composable
private fun DrawCallSection(drawState: DrawState, handleFormatter: HandleFormatter) {
  Section("Draw Call & Command Buffer") {
    // The command name is derived from the concrete DrawParameters subtype rather than stored, so
    // it always matches the parameter rows added by DrawParametersRows.
    Labelled("Command", drawState.parameters.commandName())
    Labelled("Event ID", drawState.apiEvent)

    Labelled("Primary command buffer") {
      HandleText(handleFormatter.commandBuffer(drawState.primaryCommandBuffer))
    }

    // Both secondary rows appear together and only when the draw ran inside a secondary command
    // buffer; when the execution is null neither row is shown.
    drawState.secondaryCommandBufferExecution?.let { execution ->
      Labelled("Secondary command buffer") {
        HandleText(handleFormatter.commandBuffer(execution.commandBuffer))
      }
      Labelled("vkCmdExecuteCommands event", execution.executeCommandsEvent)
    }

    DrawParametersRows(drawState.parameters, handleFormatter)
  }
}

@Composable
private fun DrawParametersRows(drawParams: DrawParameters, handleFormatter: HandleFormatter) {
  // Each subtype shows only the fields it has, so indexed draws list an index count and vertex
  // offset while plain draws list a vertex count and first vertex.
  when(drawParams) {
    is DrawParameters.Draw -> {
      Labelled("Vertex count", drawParams.vertexCount)
      Labelled("Instance count", drawParams.instanceCount)
      Labelled("First vertex", drawParams.firstVertex)
      Labelled("First instance", drawParams.firstInstance)
    }

    is DrawParameters.DrawIndexed -> {
      Labelled("Index count", drawParams.indexCount)
      Labelled("Instance count", drawParams.instanceCount)
      Labelled("First index", drawParams.firstIndex)
      Labelled("Vertex offset", drawParams.vertexOffset)
      Labelled("First instance", drawParams.firstInstance)
    }

    is DrawParameters.DrawIndirect -> {
      // Both indirect variants produce identical rows; only the command name from commandName
      // tells them apart.
      IndirectParametersRows(
        handleFormatter.buffer(drawParams.buffer.handle),
        drawParams.offset, drawParams.drawCount, drawParams.stride)
    }

    is DrawParameters.DrawIndexedIndirect -> {
      IndirectParametersRows(
        handleFormatter.buffer(drawParams.buffer.handle),
        drawParams.offset, drawParams.drawCount, drawParams.stride)
    }
  }
}

/**
 * Takes the already formatted buffer handle, so the two indirect branches can share this code even
 * though their parameter types differ.
 */
@Composable
private fun IndirectParametersRows(buffer: HandleFormatter.Handle, offset: Long, drawCount: Int, stride: Int) {
  Labelled("Indirect buffer") {
    HandleText(buffer)
  }
  Labelled("Offset", offset)
  Labelled("Draw count", drawCount)
  Labelled("Stride", stride)
}


/**
 * Expression-form when with no else compiles only because these four cases cover every
 * DrawParameters subtype, so a new subtype must be added here; for example DrawIndexed yields
 * "vkCmdDrawIndexed".
 */
private fun DrawParameters.commandName(): String =
  when (this) {
    is DrawParameters.Draw -> "vkCmdDraw"
    is DrawParameters.DrawIndexed -> "vkCmdDrawIndexed"
    is DrawParameters.DrawIndirect -> "vkCmdDrawIndirect"
    is DrawParameters.DrawIndexedIndirect -> "vkCmdDrawIndexedIndirect"
  }


// Section 2: Render Pass and Framebuffer Information
@Composable
private fun RenderPassSection(renderPass: RenderPass, framebuffer: Framebuffer,
                              handleFormatter: HandleFormatter) {
  Section("Render Pass & Framebuffer") {
    Labelled("Render pass") { HandleText(handleFormatter.renderPass(renderPass.handle)) }
    Labelled("Framebuffer") { HandleText(handleFormatter.framebuffer(framebuffer.handle)) }
    // Formats as width × height plus layer count, e.g. a 1920 by 1080 single-layer framebuffer
    // shows "1920 × 1080, layers: 1".
    Labelled("Framebuffer dimensions",
             "${framebuffer.width} × ${framebuffer.height}, layers: ${framebuffer.layers}")
    val area = renderPass.renderArea
    Labelled("Render area",
             "Offset: (${area.x}, ${area.y}), Extent: ${area.width} × ${area.height}")
  }
}

// Section: Attachments
@Composable
private fun AttachmentsSection(attachments: List<Attachment>, images: List<ImageView>,
                               handleFormatter: HandleFormatter) {
  Section("Render Pass Attachments") {
    // An empty attachment list gets a single "None" row instead of an empty column of
    // sub-sections.
    if (attachments.isEmpty()) {
      Labelled("Attachments", "None")
    } else {
      Column(verticalArrangement = Arrangement.spacedBy(SUB_SECTION_GAP)) {
        // zip stops at the shorter list, so 3 attachments with 2 image views show only #0 and #1;
        // the index is the shared position in both lists.
        attachments.zip(images).forEachIndexed { index, (attachment, imageView) ->
          SubSection("Attachment #$index") {
            Labelled("Image") { HandleText(handleFormatter.image(imageView.image.handle)) }
            Labelled("Image dimensions", imageView.image.toDimensionsString())
            Labelled("Image view") {
              HandleText(handleFormatter.imageView(imageView.handle))
            }
            // The raw integer view type is turned into a VkImageViewType name by
            // toVkImageViewTypeString, falling back to the number itself.
            Labelled("View type", imageView.viewType.toVkImageViewTypeString())
            Labelled("View format", imageView.format.toString())
            Labelled("Components", imageView.components.toDisplayString())
            Labelled("Subresource range", imageView.subresourceRange.toDisplayString())
            // This is the format from the attachment description, distinct from the view's own
            // format shown under "View format" above.
            Labelled("Format", attachment.format.toString())
            Labelled("Samples", attachment.samples.toString())
            Labelled("Load op", attachment.loadOp.toString())
            Labelled("Store op", attachment.storeOp.toString())
            Labelled("Stencil load op", attachment.stencilLoadOp.toString())
            Labelled("Stencil store op", attachment.stencilStoreOp.toString())
            Labelled("Initial layout", attachment.initialLayout.toString())
            Labelled("Final layout", attachment.finalLayout.toString())
          }
        }
      }
    }
  }
}

// Section 3: Vertex and Index Input States
@Composable
private fun VertexInputSection(vertexBindings: VertexBindings?,
                               indexBinding: IndexBinding?, handleFormatter: HandleFormatter) {
  // Horizontal scrolling is enabled because the vertex buffer table can be wider than the panel.
  Section("Vertex & Index Input State", scrollsHorizontally = true) {
    // A null VertexBindings is treated the same as an empty one, so both cases end in the single
    // "None" row.
    val bindings = vertexBindings?.bindings ?: emptyList()
    if (bindings.isEmpty()) {
      Labelled("Vertex buffers", "None")
    } else {
      Labelled("Vertex buffers") {
        Table(listOf("Binding", "Buffer", "Offset")) {
          // The Binding column shows the list position of each entry, not a number stored on the
          // binding.
          bindings.forEachIndexed { index, it ->
            row {
              text(index)
              handle(handleFormatter.buffer(it.buffer.handle))
              text(it.offset)
            }
          }
        }
      }
    }

    // With no index binding only the "None" row is shown; otherwise the buffer handle and a
    // combined offset/size/type row follow.
    if (indexBinding == null) {
      Labelled("Index buffer", "None")
    } else {
      Labelled("Index buffer") {
        HandleText(handleFormatter.buffer(indexBinding.buffer.handle))
      }
      Labelled("Index binding", "Offset: ${indexBinding.offset}, Size: ${indexBinding.size}, Type: ${indexBinding.indexType}")
    }
  }
}

// Section 4: Graphics Pipeline and Shaders
@Composable
private fun PipelineSection(pipeline: GraphicsPipeline, shaderStages: List<ShaderStage>,
                            pushConstants: List<BoundPushConstantRange>,
                            handleFormatter: HandleFormatter) {
  Section("Graphics Pipeline & Shader Stages", scrollsHorizontally = true) {
    Labelled("Graphics pipeline") {
      HandleText(handleFormatter.pipeline(pipeline.handle))
    }

    if (shaderStages.isEmpty()) {
      Labelled("Shader stages", "None")
    } else {
      Labelled("Shader stages") {
        // Horizontal scrolling on this section also covers this four-column table.
        Table(listOf("Stage", "Module", "Entry point", "Descriptor sets")) {
          shaderStages.forEach {
            row {
              text(it.stage.toString())
              handle(handleFormatter.shaderModule(it.moduleHandle))
              text(it.entryPoint)
              // Only the number of descriptor sets for each stage is shown, not their contents.
              text(it.descriptorSets.size)
            }
          }
        }
      }
    }

    // Collapses all push constant ranges into one summary line, e.g. ranges of 16 and 64 bytes
    // give "2 range(s), 80 bytes".
    val pushConstantsText = if (pushConstants.isEmpty()) {
      "None"
    } else {
      "${pushConstants.size} range(s), ${pushConstants.sumOf { it.size }} bytes"
    }
    Labelled("Push constants", pushConstantsText)
  }
}

// Section 5: Dynamic States
@Composable
private fun DynamicStateSection(dynamicStates: List<DynamicState>) {
  Section("Dynamic States", scrollsHorizontally = true) {
    // No else branch is needed: for an empty list the forEach below adds nothing, so "None" is the
    // only row.
    if (dynamicStates.isEmpty()) {
      Labelled("Dynamic states", "None")
    }
    // Entries render in list order, and each entry gets its own rows, so two entries of the same
    // kind both appear.
    dynamicStates.forEach { state ->
      when (state) {
        is DynamicState.Viewport -> {
          // Viewport slots are numbered by their position in the list, the same way scissors are
          // below.
          if (state.viewports.isEmpty()) {
            Labelled("Viewports", "None")
          } else {
            Labelled("Viewports") {
              Table(listOf("Slot", "X", "Y", "Width", "Height", "Min depth", "Max depth")) {
                state.viewports.forEachIndexed { index, viewport ->
                  row {
                    text(index)
                    text(viewport.x)
                    text(viewport.y)
                    text(viewport.width)
                    text(viewport.height)
                    text(viewport.minDepth)
                    text(viewport.maxDepth)
                  }
                }
              }
            }
          }
        }
        is DynamicState.Scissor -> {
          if (state.scissors.isEmpty()) {
            Labelled("Scissors", "None")
          } else {
            Labelled("Scissors") {
              Table(listOf("Slot", "X", "Y", "Width", "Height")) {
                state.scissors.forEachIndexed { index, scissor ->
                  row {
                    text(index)
                    text(scissor.offset.x)
                    text(scissor.offset.y)
                    text(scissor.extent.width)
                    text(scissor.extent.height)
                  }
                }
              }
            }
          }
        }
        is DynamicState.LineWidth -> Labelled("Line width", state.lineWidth)
        is DynamicState.DepthBias ->
          Labelled("Depth bias", "Constant: ${state.constantFactor}, Clamp: ${state.clamp}, Slope: ${state.slopeFactor}")
        is DynamicState.BlendConstants ->
          Labelled("Blend constants", "(${state.r}, ${state.g}, ${state.b}, ${state.a})")
        is DynamicState.DepthBounds ->
          Labelled("Depth bounds", "Min: ${state.min}, Max: ${state.max}")
        is DynamicState.StencilCompareMask ->
          Labelled("Stencil compare mask", "Front: ${state.front.toHexOrUnsetString()}, Back: ${state.back.toHexOrUnsetString()}")
        is DynamicState.StencilWriteMask ->
          Labelled("Stencil write mask", "Front: ${state.front.toHexOrUnsetString()}, Back: ${state.back.toHexOrUnsetString()}")
        is DynamicState.StencilReference ->
          Labelled("Stencil reference", "Front: ${state.front.toHexOrUnsetString()}, Back: ${state.back.toHexOrUnsetString()}")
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
  Section("Depth, Stencil & Multisampling") {
    // A null depth/stencil state collapses to one "Disabled" row and skips every other depth and
    // stencil row.
    if (depthStencilState == null) {
      Labelled("Depth / stencil", "Disabled")
    } else {
      val depthTest = depthStencilState.depthTestEnable.toBoolean().toEnabledString()
      val depthWrite = depthStencilState.depthWriteEnable.toBoolean().toEnabledString()
      Labelled("Depth test / write",
               "Test: $depthTest, Write: $depthWrite, Compare: ${depthStencilState.depthCompareOp}")
      // Depth bounds min and max are shown only when the bounds test is on; otherwise the row just
      // reads "Disabled".
      if (depthStencilState.depthBoundsTestEnable.toBoolean()) {
        Labelled("Depth bounds test",
                 "Min: ${depthStencilState.minDepthBounds}, Max: ${depthStencilState.maxDepthBounds}")
      } else {
        Labelled("Depth bounds test", "Disabled")
      }
      Labelled("Stencil test", depthStencilState.stencilTestEnable.toBoolean().toEnabledString())
      // Per-face stencil operations are listed only when the stencil test is enabled, after the
      // row that states whether it is.
      if (depthStencilState.stencilTestEnable.toBoolean()) {
        Labelled("Stencil front", depthStencilState.front.toDisplayString())
        Labelled("Stencil back", depthStencilState.back.toDisplayString())
      }
    }

    // As with depth/stencil, a null multisample state shows a single "Disabled" row.
    if (multisampleState == null) {
      Labelled("Multisampling", "Disabled")
    } else {
      Labelled("Multisampling",
               "Samples: ${multisampleState.rasterizationSamples}, " +
               "Sample shading: ${multisampleState.sampleShadingEnable.toBoolean().toEnabledString()}")
      Labelled("Alpha to coverage / one",
               "${multisampleState.alphaToCoverageEnable.toBoolean().toEnabledString()} / " +
               multisampleState.alphaToOneEnable.toBoolean().toEnabledString())
    }

    // Unlike depth/stencil and multisampling, a null tessellation state adds no row at all.
    tessellationState?.let {
      Labelled("Tessellation", "Patch control points: ${it.patchControlPoints}")
    }
  }
}

/**
 * Shared section frame: a GroupHeader followed by the content in a column with ROW_GAP spacing;
 * when scrollsHorizontally is set the column sits in a horizontal scroller with bottom padding
 * from scrollbarContentSafePadding so the scrollbar does not cover the last row.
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
        Column(modifier = Modifier.padding(bottom = scrollbarContentSafePadding()), verticalArrangement = Arrangement.spacedBy(ROW_GAP)) { content() }
      }
    } else {
      Column(verticalArrangement = Arrangement.spacedBy(ROW_GAP)) { content() }
    }
  }
}

/**
 * Titled block used for each attachment: the title sits above content indented by
 * SUB_SECTION_INDENT, with rows spaced like a Section's.
 */
@Composable
private fun SubSection(title: String, content: @Composable ColumnScope.() -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(SUB_SECTION_TITLE_GAP)) {
    Text(title)
    Column(modifier = Modifier.padding(start = SUB_SECTION_INDENT),
           verticalArrangement = Arrangement.spacedBy(ROW_GAP)) {
      content()
    }
  }
}

/**
 * Layout spacing shared by the composables above; SECTION_GAP separates sections, SUB_SECTION_GAP
 * separates attachment blocks and ROW_GAP separates rows within a block.
 */
private val SUB_SECTION_INDENT = 20.dp
private val SECTION_GAP = 24.dp
private val SECTION_HEADER_GAP = 8.dp
private val SUB_SECTION_GAP = 12.dp
private val SUB_SECTION_TITLE_GAP = 8.dp
private val ROW_GAP = 6.dp

/**
 * Converting to UInt first prints the 32-bit pattern, so -1 shows as "0xffffffff" rather than the
 * signed "-1" that Int.toString(16) would give.
 */
private fun Int?.toHexOrUnsetString(): String =
  if (this != null) "0x${toUInt().toString(16)}" else "Unset"

private fun Boolean.toEnabledString(): String = if (this) "Enabled" else "Disabled"

/**
 * Prints width, height and depth together, e.g. a 2D 256 by 256 image with depth 1 reads "256 ×
 * 256 × 1".
 */
private fun Image.toDimensionsString(): String = "$width × $height × $depth"

/**
 * Looks the integer up as a position in VkImageViewType.entries; a value outside that range, e.g.
 * 99, is shown as the plain number "99".
 */
private fun Int.toVkImageViewTypeString(): String = VkImageViewType.entries.getOrNull(this)?.name ?: toString()

private fun ComponentMapping.toDisplayString(): String =
  "R: $r, G: $g, B: $b, A: $a"

private fun SubresourceRange.toDisplayString(): String {
  // The raw aspect mask is wrapped in Flags so each VkImageAspectFlagBits entry can be tested
  // against it.
  val aspectFlags = Flags<VkImageAspectFlagBits>(aspectMask)
  val flagEntries = VkImageAspectFlagBits.entries.filter(aspectFlags::contains)
  // With no bits set only the zero-valued entries apply; otherwise only single-bit entries are named.
  val selected = if (aspectFlags.isEmpty) flagEntries.filter { it.value == 0}.toSet()
  else flagEntries.filter {it -> Integer.bitCount(it.value) == 1}.toSet()
  // Entries that share a numeric value are reduced to the first one in entry order, so no bit is
  // named twice.
  val distinct = selected.distinctBy(VkImageAspectFlagBits::value)
  val aspectNames = distinct.joinToString(" | ")
  // The hex mask is always shown, and names follow in parentheses only when at least one entry
  // matched; e.g. a mask of 0x6 prints "0x6" followed by the names of its two single-bit entries
  // joined with " | ".
  val aspects = "0x${aspectMask.toUInt().toString(16)}${if (aspectNames.isEmpty()) "" else " ($aspectNames)"}"
  // Mip and layer are printed as base/count, e.g. "Mip: 0/1, Layer: 0/6" for a range starting at
  // level 0 and layer 0.
  return "Aspect: $aspects, " +
         "Mip: $baseMipLevel/$levelCount, " +
         "Layer: $baseArrayLayer/$layerCount"
}

/**
 * Lists a stencil face's fail, pass and depth-fail operations and its compare operation, used for
 * both front and back faces.
 */
private fun VkStencilOpState.toDisplayString(): String =
  "Fail: $failOp, Pass: $passOp, Depth fail: $depthFailOp, Compare: $compareOp"
