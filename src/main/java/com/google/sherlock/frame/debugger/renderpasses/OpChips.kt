/*
 * Draws an attachment's load and store ops as fixed-width pills. Each public composable turns its
 * enum into a label by stripping the enum prefix and into a tint through an exhaustive when, then
 * passes both to OpChip. The two enums share the keep, discard and clear tints, and NONE gets
 * none.
 */
package com.google.sherlock.frame.debugger.renderpasses

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text

/**
 * A quarter alpha tints the chip without hiding its label.
 */
private val KEEP_COLOR = Color(0xFF4CAF50).copy(alpha = 0.25f)
/**
 * Uses the same quarter alpha as KEEP_COLOR; DONT_CARE of either op takes this tint because the
 * contents are not kept.
 */
private val DISCARD_COLOR = Color(0xFFF44336).copy(alpha = 0.25f)
private val CLEAR_COLOR = Color(0xFFFFC107).copy(alpha = 0.25f)
/**
 * A fixed width makes the chips in a column line up whatever the length of their labels.
 */
private val OP_CHIP_WIDTH = 96.dp

/** A pill naming an attachment's load op, tinted by what it does with the old contents. */
@Composable
fun LoadOpChip(loadOp: VkAttachmentLoadOp) {
  OpChip(loadOp.getLabel(), loadOp.getColor())
}

/** A pill naming an attachment's store op, tinted by what it does with the new contents. */
@Composable
fun StoreOpChip(storeOp: VkAttachmentStoreOp) {
  OpChip(storeOp.getLabel(), storeOp.getColor())
}

@Composable
private fun OpChip(label: String, color: Color) {
  // 50 percent corners give a pill shape.
  val shape = RoundedCornerShape(50)
  // The background and the border both use the pill shape, and both come before padding, so the
  // tint and the outline also cover the vertical padding.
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
 * Strips the enum prefix for display, e.g. VK_ATTACHMENT_LOAD_OP_DONT_CARE becomes "DONT CARE".
 */
private fun VkAttachmentLoadOp.getLabel() = name.removePrefix("VK_ATTACHMENT_LOAD_OP_").replace('_', ' ')

/**
 * The when lists every constant with no else branch, so adding a constant to VkAttachmentLoadOp
 * stops this file compiling until it gets a color here.
 */
private fun VkAttachmentLoadOp.getColor(): Color = when (this) {
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_LOAD -> KEEP_COLOR
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_DONT_CARE -> DISCARD_COLOR
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_CLEAR -> CLEAR_COLOR
  // NONE gets no tint, so only the border and the label show.
  VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_NONE -> Color.Transparent
}

/**
 * For example, VK_ATTACHMENT_STORE_OP_DONT_CARE becomes "DONT CARE" and
 * VK_ATTACHMENT_STORE_OP_NONE becomes "NONE".
 */
private fun VkAttachmentStoreOp.getLabel() = name.removePrefix("VK_ATTACHMENT_STORE_OP_").replace('_', ' ')

/**
 * Exhaustive with no else, as for the load op; there is no CLEAR case here.
 */
private fun VkAttachmentStoreOp.getColor(): Color = when (this) {
  // STORE keeps the rendered contents, so it shares the keep tint of LOAD.
  VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_STORE -> KEEP_COLOR
  VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_DONT_CARE -> DISCARD_COLOR
  VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_NONE -> Color.Transparent
}
