/*
 * Renders a vertically scrollable, centred column of cards, one per render pass emitted by the
 * model's renderPasses state. Each card shows a bold handle and then one row per attachment,
 * reading load op, arrow, image view over image, arrow, store op. Selection is owned by the
 * caller: each card rebuilds an InspectedRenderPassId from its pass, compares it with the
 * inspected value to choose its border colour, and sends that id back through onInspect when
 * clicked.
 */
package com.google.sherlock.frame.debugger.renderpasses.list

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.sherlock.frame.HandleText
import com.google.sherlock.frame.debugger.renderpasses.LoadOpChip
import com.google.sherlock.frame.debugger.renderpasses.RenderPassesTabModel
import com.google.sherlock.frame.debugger.renderpasses.StoreOpChip

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer

/**
 * Width bounds for the attachment image box, which otherwise takes whatever row width is left
 * over.
 */
private val IMAGE_MIN_WIDTH = 200.dp
private val IMAGE_MAX_WIDTH = 400.dp
/**
 * Upper limit on a card's width, applied after it is sized to its content.
 */
private val CARD_MAX_WIDTH = 660.dp

@Composable
fun RenderPassList(
  model: RenderPassListModel,
  inspected: RenderPassesTabModel.InspectedRenderPassId?,
  onInspect: (RenderPassesTabModel.InspectedRenderPassId) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Collecting as state recomposes the whole list each time the model publishes a new list of
  // render passes.
  val renderPasses by model.renderPasses.collectAsState()

  VerticallyScrollableContainer(modifier) {
    Column(
      Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      for (renderPass in renderPasses) {
        // The id is built from four fields of the pass, so selection follows those values rather
        // than the card's position; with a null inspected value no card compares equal and none is
        // highlighted.
        val id =
          RenderPassesTabModel.InspectedRenderPassId(
            vkQueueSubmit = renderPass.vkQueueSubmit,
            batchIndex = renderPass.batchIndex,
            bufferIndex = renderPass.bufferIndex,
            vkCmdBeginRenderPass = renderPass.vkCmdBeginRenderPass,
          )

        RenderPassCard(
          renderPass = renderPass,
          isSelected = id == inspected,
          onClick = { onInspect(id) },
        )
      }
    }
  }
}

@Composable
private fun RenderPassCard(
  renderPass: RenderPassListModel.RenderPassData,
  isSelected: Boolean,
  onClick: () -> Unit,
) {
  // IntrinsicSize.Max sizes the card to its widest content, and widthIn then caps it at
  // CARD_MAX_WIDTH. Clipping before clickable keeps the click feedback inside the rounded corners.
  // Padding comes last, so content sits 12 dp inside the 2 dp border.
  Column(
    modifier =
      Modifier
        .width(IntrinsicSize.Max)
        .widthIn(max = CARD_MAX_WIDTH)
        .clip(RoundedCornerShape(8.dp))
        .pointerHoverIcon(PointerIcon.Hand)
        .clickable(onClick = onClick)
        .border(
          width = 2.dp,
          color =
            if (isSelected) JewelTheme.globalColors.outlines.focused
            else JewelTheme.globalColors.borders.normal,
          shape = RoundedCornerShape(8.dp),
        )
        .padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    HandleText(handle = renderPass.handle, fontWeight = FontWeight.Bold)

    for (attachment in renderPass.attachments) {
      AttachmentRow(attachment)
    }
  }
}

@Composable
private fun AttachmentRow(attachment: RenderPassListModel.AttachmentData) {
  Row(
    Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    LoadOpChip(attachment.loadOp)

    Text("→")

    // weight(1f) gives this box the row space left after the chips and arrows, and widthIn then
    // clamps it to the range 200 to 400 dp.
    Column(
      Modifier
        .weight(1f)
        .widthIn(min = IMAGE_MIN_WIDTH, max = IMAGE_MAX_WIDTH)
        .border(1.dp, JewelTheme.globalColors.borders.normal)
        .padding(horizontal = 12.dp, vertical = 8.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
      HandleText(attachment.imageView)
      // The image handle sits under its view in the info text colour.
      HandleText(
        handle = attachment.image,
        color = JewelTheme.globalColors.text.info,
      )
    }

    Text("→")

    StoreOpChip(attachment.storeOp)
  }
}
