/*
 * Draws a vertically scrolling, centred stack of cards, one per render pass, from the model's
 * renderPasses flow, and recomposes whenever that flow emits. Each card shows the pass name, then
 * one row per attachment. A row reads from left to right: load-op chip, arrow, a box with the
 * image view name above the image name, arrow, store-op chip. Chip labels come from the Vulkan
 * enum constant names. Chip fills are green for keeping contents, red for don't-care, amber for
 * clear and transparent for none.
 */
package com.google.sherlock.frame.debugger.renderpasses.list

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer

/**
 * Each tint is drawn at 25% opacity behind the chip text.
 */
private val KEEP_COLOR = Color(0xFF4CAF50).copy(alpha = 0.25f)
private val DISCARD_COLOR = Color(0xFFF44336).copy(alpha = 0.25f)
private val CLEAR_COLOR = Color(0xFFFFC107).copy(alpha = 0.25f)
private val OP_CHIP_WIDTH = 96.dp

private val IMAGE_MIN_WIDTH = 200.dp
private val IMAGE_MAX_WIDTH = 400.dp

/**
 * Cards keep the order of the list the model emits, and an empty list leaves an empty scroll area.
 */
@Composable fun RenderPassList(model: RenderPassListModel, modifier: Modifier = Modifier) {
  val renderPasses by model.renderPasses.collectAsState()
  VerticallyScrollableContainer(modifier = modifier) {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      for (renderPass in renderPasses) {
        RenderPassCard(renderPass)
      }
    }
  }
}

@Composable
private fun RenderPassCard(renderPass: RenderPassListModel.RenderPassData) {
  // IntrinsicSize.Max sizes the card to its widest child, and each row's fillMaxWidth then
  // stretches to that width, so a card's rows share one width.
  Column(
    modifier = Modifier
      .width(IntrinsicSize.Max)
      .border(2.dp, JewelTheme.globalColors.borders.normal, RoundedCornerShape(8.dp))
      .padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    Text(renderPass.displayName, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
    for (attachment in renderPass.attachments) {
      AttachmentRow(attachment)
    }
  }
}

@Composable
private fun AttachmentRow(attachment: RenderPassListModel.AttachmentData) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Load op goes on the left and store op on the right, so each row reads as the attachment's
    // lifetime through the pass.
    OpChip(attachment.loadOp.getLabel(), attachment.loadOp.getColor())

    Text("\u2192")

    // weight(1f) gives the image box the space left after the two 96dp chips and the arrows, and
    // widthIn clamps it to 200–400dp.
    Column(
      modifier = Modifier
        .weight(1f)
        .widthIn(IMAGE_MIN_WIDTH, IMAGE_MAX_WIDTH)
        .border(1.dp, JewelTheme.globalColors.borders.normal)
        .padding(4.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Text(attachment.imageViewName, overflow = TextOverflow.Ellipsis, maxLines = 1)
      Text(
        attachment.imageName,
        color = JewelTheme.globalColors.text.info,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )
    }

    Text("\u2192")

    OpChip(attachment.storeOp.getLabel(), attachment.storeOp.getColor())
  }
}

@Composable
private fun OpChip(label: String, color: Color) {
  // Fifty percent corners give pill-shaped ends, and the same shape is passed to background and
  // border so the two outlines match.
  val shape = RoundedCornerShape(50)
  Text(
    label,
    modifier = Modifier
      .width(OP_CHIP_WIDTH)
      .background(color, shape)
      .border(1.dp, JewelTheme.globalColors.borders.normal, shape)
      .padding(vertical = 4.dp),
    textAlign = TextAlign.Center,
  )
}

/**
 * Strips the common prefix and turns underscores into spaces, so VK_ATTACHMENT_LOAD_OP_DONT_CARE
 * becomes "DONT CARE".
 */
private fun VkAttachmentLoadOp.getLabel() = name.removePrefix("VK_ATTACHMENT_LOAD_OP_").replace('_', ' ')

/**
 * The when has no else branch, so every constant of the enum must be mapped here for it to
 * compile.
 */
private fun VkAttachmentLoadOp.getColor(): Color = when (this) {
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_LOAD -> KEEP_COLOR
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_DONT_CARE -> DISCARD_COLOR
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_CLEAR -> CLEAR_COLOR
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_NONE -> Color.Transparent
}

private fun VkAttachmentStoreOp.getLabel() = name.removePrefix("VK_ATTACHMENT_STORE_OP_").replace('_', ' ')

/**
 * Store ops have no clear case, so the amber tint only appears on load chips.
 */
private fun VkAttachmentStoreOp.getColor(): Color = when (this) {
  VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_STORE -> KEEP_COLOR
  VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_DONT_CARE -> DISCARD_COLOR
  VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_NONE -> Color.Transparent
}
