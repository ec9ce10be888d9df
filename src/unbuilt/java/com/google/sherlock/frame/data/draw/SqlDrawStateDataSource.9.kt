/*
 * Reads Vulkan render pass attachment descriptions from SQL tables through the Exposed library and
 * rebuilds them as typed Attachment values for the DrawStateDataSource interface. One query
 * selects a render pass's attachment rows, and each row is mapped into an Attachment, with its
 * enum columns resolved through their matching enum tables.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.RenderPassAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentLoadOpTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentStoreOpTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkImageLayoutTable
import com.google.sherlock.frame.data.sql.tables.VkSampleCountFlagBitsTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums.resolve
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkImageLayout
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Holds no state of its own, so each read queries the database again.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

  // Reads the attachments of a render pass in index order; each enum column is
  // resolved by looking up its value name in the matching enum table.
  private fun fetchAttachments(renderPassId: Int): List<Attachment> {
    // The renderPass and attachmentIndex columns only filter and order the rows and are not read
    // back. An id with no rows gives an empty list. List position is the rank of attachmentIndex,
    // not the index itself: stored indexes 0, 2 and 5 come back at positions 0, 1 and 2.
    return RenderPassAttachmentsTable.select(
        RenderPassAttachmentsTable.flags,
        RenderPassAttachmentsTable.format,
        RenderPassAttachmentsTable.samples,
        RenderPassAttachmentsTable.loadOp,
        RenderPassAttachmentsTable.storeOp,
        RenderPassAttachmentsTable.stencilLoadOp,
        RenderPassAttachmentsTable.stencilStoreOp,
        RenderPassAttachmentsTable.initialLayout,
        RenderPassAttachmentsTable.finalLayout,
      )
      .where { RenderPassAttachmentsTable.renderPass eq renderPassId }
      .orderBy(RenderPassAttachmentsTable.attachmentIndex to SortOrder.ASC)
      .map {
        // Arguments are positional. The two load ops share one enum type, as do the two store ops
        // and the two layouts, so swapping a pair would still compile and silently mix up colour
        // and stencil or initial and final values. Stencil ops reuse the colour op enum tables.
        Attachment(
          Flags(it[RenderPassAttachmentsTable.flags]),
          VkFormatTable.resolve<VkFormat>(it[RenderPassAttachmentsTable.format]),
          VkSampleCountFlagBitsTable.resolve<VkSampleCountFlagBits>(
            it[RenderPassAttachmentsTable.samples],
          ),
          VkAttachmentLoadOpTable.resolve<VkAttachmentLoadOp>(it[RenderPassAttachmentsTable.loadOp]),
          VkAttachmentStoreOpTable.resolve<VkAttachmentStoreOp>(it[RenderPassAttachmentsTable.storeOp]),
          VkAttachmentLoadOpTable.resolve<VkAttachmentLoadOp>(
            it[RenderPassAttachmentsTable.stencilLoadOp],
          ),
          VkAttachmentStoreOpTable.resolve<VkAttachmentStoreOp>(
            it[RenderPassAttachmentsTable.stencilStoreOp],
          ),
          VkImageLayoutTable.resolve<VkImageLayout>(it[RenderPassAttachmentsTable.initialLayout]),
          VkImageLayoutTable.resolve<VkImageLayout>(it[RenderPassAttachmentsTable.finalLayout]),
        )
      }
  }

}
