/*
 * Shows the details of the selected render pass as a scrollable, text-selectable stack of titled
 * sections. The pane collects the model's state: a null state means nothing is selected. Otherwise
 * LoadableContent handles loading and failure, then passes the loaded summary, which may itself be
 * null, to RenderPassDetails. RenderPassDetails composes four sections in a fixed order, all built
 * from Section plus LabelledRow or LabelledValue, so every label shares one fixed-width column.
 * Handles are turned into text through the model's HandleFormatter, which is fetched once and
 * passed down to each section that needs it.
 */
package com.google.sherlock.frame.debugger.renderpasses.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.LoadableContent
import com.google.sherlock.common.composables.LoadingVisualization
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.HandleText
import com.google.sherlock.frame.data.renderpass.FramebufferSummary
import com.google.sherlock.frame.data.renderpass.RenderPassSummary
import com.google.sherlock.frame.debugger.renderpasses.LoadOpChip
import com.google.sherlock.frame.debugger.renderpasses.StoreOpChip
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.GroupHeader
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer

/**
 * Every label gets this same width, so values start in one vertical column across all sections and
 * attachment subsections.
 */
private val LABEL_WIDTH = 160.dp
/**
 * Shared by Section and SubSection, so rows keep the same spacing at both nesting levels.
 */
private val ROW_GAP = 6.dp

@Composable
fun RenderPassDetailsPane(model: RenderPassDetailsModel) {
  val stateOrNull by model.state.collectAsState()
  // Copying the delegated value into a plain local lets the when below smart-cast it to non-null;
  // a delegated property cannot be smart-cast.
  val state = stateOrNull

  // Null is checked at two levels: here a null state means no selection, while a null loaded value
  // inside LoadableContent means the load finished but found no render pass.
  when (state) {
    null -> CenteredText("Select a render pass to view its details")
    else ->
      LoadableContent(
        state,
        failureMessageFactory = { "Failed to load details for this render pass" },
        loadingVisualization = LoadingVisualization.SPINNER,
      ) { renderPass ->
        when (renderPass) {
          null -> CenteredText("No details found for this render pass")
          else -> RenderPassDetails(renderPass, model.handleFormatter())
        }
      }
  }
}

@Composable
private fun CenteredText(text: String) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text) }
}

@Composable
private fun RenderPassDetails(renderPass: RenderPassSummary, handleFormatter: HandleFormatter) {
  VerticallyScrollableContainer(modifier = Modifier.fillMaxSize()) {
    // Wrapping all sections in one SelectionContainer lets the user select and copy any shown
    // value, such as event numbers or handles.
    SelectionContainer {
      Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
        RenderPassSection(renderPass, handleFormatter)
        SubmissionSection(renderPass)
        FramebufferSection(renderPass.framebuffer, handleFormatter)
        // The render pass's attachment descriptions are passed together with the framebuffer's
        // bound attachments, because the image handles come only from the framebuffer side.
        AttachmentsSection(
          renderPass.attachments,
          renderPass.framebuffer.attachments,
          handleFormatter,
        )
      }
    }
  }
}

@Composable
private fun RenderPassSection(renderPass: RenderPassSummary, handleFormatter: HandleFormatter) {
  Section("Render Pass") {
    LabelledRow(label = "Render pass") { HandleText(handleFormatter.renderPass(renderPass.handle)) }
    LabelledValue("vkCmdBeginRenderPass event", renderPass.vkCmdBeginRenderPass.toString())
    LabelledValue("Draw count", renderPass.drawCount.toString())
  }
}

@Composable
private fun SubmissionSection(renderPass: RenderPassSummary) {
  Section("Submission") {
    LabelledValue("vkQueueSubmit event", renderPass.vkQueueSubmit.toString())
    LabelledValue("Batch index", renderPass.batchIndex.toString())
    LabelledValue("Command buffer index", renderPass.bufferIndex.toString())
  }
}

@Composable
private fun FramebufferSection(
  framebuffer: FramebufferSummary,
  handleFormatter: HandleFormatter,
) {
  Section("Framebuffer") {
    LabelledRow(label = "Framebuffer") { HandleText(handleFormatter.framebuffer(framebuffer.handle)) }
    LabelledValue(
      "Framebuffer dimensions",
      "${framebuffer.width} \u00d7 ${framebuffer.height}, layers: ${framebuffer.layers}",
    )
  }
}

@Composable
private fun AttachmentsSection(
  attachments: List<RenderPassSummary.Attachment>,
  boundAttachments: List<FramebufferSummary.Attachment>,
  handleFormatter: HandleFormatter,
) {
  Section("Attachments") {
    when {
      // An empty attachment list still shows one labelled row, so the section never appears blank.
      attachments.isEmpty() -> LabelledValue("Attachments", "None")
      else ->
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
          // Each render pass attachment is paired with the framebuffer attachment bound at the same index.
          for ((i, pair) in attachments.zip(boundAttachments).withIndex()) {
            // zip stops at the shorter list, so only indices present in both lists are shown, and
            // i is the shared position in both lists.
            val (attachment, bound) = pair
            // Numbering starts at zero, matching the attachment index, so the first entry is
            // "Attachment #0".
            SubSection("Attachment #$i") {
              LabelledRow(label = "Image") { HandleText(handleFormatter.image(bound.imageHandle)) }
              LabelledRow(label = "Image view") {
                HandleText(handleFormatter.imageView(bound.imageViewHandle))
              }
              LabelledValue("Format", attachment.format.toString())
              LabelledValue("Samples", attachment.samples.toString())
              LabelledRow(label = "Load op") { LoadOpChip(attachment.loadOp) }
              LabelledRow(label = "Store op") { StoreOpChip(attachment.storeOp) }
              LabelledRow(label = "Stencil load op") { LoadOpChip(attachment.stencilLoadOp) }
              LabelledRow(label = "Stencil store op") { StoreOpChip(attachment.stencilStoreOp) }
            }
          }
        }
    }
  }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
  Column {
    GroupHeader(title, Modifier.padding(bottom = 8.dp))
    // The content lambda runs in this inner column's ColumnScope, so every row the caller adds
    // gets ROW_GAP spacing below the header.
    Column(verticalArrangement = Arrangement.spacedBy(ROW_GAP), content = content)
  }
}

@Composable
private fun SubSection(title: String, content: @Composable ColumnScope.() -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Text(title)
    // The 20 dp start padding indents the subsection's rows under its plain-text title, which
    // separates each attachment visually inside the Attachments section.
    Column(
      modifier = Modifier.padding(start = 20.dp),
      verticalArrangement = Arrangement.spacedBy(ROW_GAP),
      content = content,
    )
  }
}

@Composable
private fun LabelledValue(label: String, value: String) {
  // Values use the editor font family, while labels keep the default font, so values stand apart
  // from their labels.
  LabelledRow(label) { Text(text = value, fontFamily = JewelTheme.editorTextStyle.fontFamily) }
}

@Composable
private fun LabelledRow(label: String, content: @Composable () -> Unit) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Text(
      text = label,
      modifier = Modifier.width(LABEL_WIDTH),
      color = JewelTheme.globalColors.text.info,
    )
    content()
  }
}
