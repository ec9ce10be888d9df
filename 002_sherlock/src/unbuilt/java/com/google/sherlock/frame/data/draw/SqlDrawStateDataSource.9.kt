package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.RenderPassAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentLoadOpTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentStoreOpTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkImageLayoutTable
import com.google.sherlock.frame.data.sql.tables.VkSampleCountFlagBitsTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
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
 * Enum and flag columns hold raw integers, which are turned back into typed Vulkan values through
 * SqlEnums.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

    // Reads the attachments of one render pass, ordered by attachment index, and maps each row to an Attachment.
    private fun fetchAttachments(renderPassId: Int): List<Attachment> {
        // Sorting by attachmentIndex makes each list position equal to the attachment's index,
        // which is how Vulkan attachment references address attachments. A render pass id with no
        // rows yields an empty list.
        return RenderPassAttachmentsTable
            .select(
                RenderPassAttachmentsTable.flags,
                RenderPassAttachmentsTable.format,
                RenderPassAttachmentsTable.samples,
                RenderPassAttachmentsTable.loadOp,
                RenderPassAttachmentsTable.storeOp,
                RenderPassAttachmentsTable.stencilLoadOp,
                RenderPassAttachmentsTable.stencilStoreOp,
                RenderPassAttachmentsTable.initialLayout,
                RenderPassAttachmentsTable.finalLayout
            )
            .where { RenderPassAttachmentsTable.renderPass eq renderPassId }
            .orderBy(RenderPassAttachmentsTable.attachmentIndex to SortOrder.ASC)
            .map { row ->
                with(SqlEnums) {
                    // Arguments are positional and follow the field order of
                    // VkAttachmentDescription. Swapping two of the same type, such as the two
                    // layouts or the stencil and non-stencil ops, still compiles but mislabels the
                    // data. Stencil ops resolve through the same tables as the color and depth
                    // ops.
                    Attachment(
                        Flags(row[RenderPassAttachmentsTable.flags].toInt()),
                        VkFormatTable.resolve<VkFormat>(row[RenderPassAttachmentsTable.format].toInt()),
                        VkSampleCountFlagBitsTable.resolve<VkSampleCountFlagBits>(row[RenderPassAttachmentsTable.samples].toInt()),
                        VkAttachmentLoadOpTable.resolve<VkAttachmentLoadOp>(row[RenderPassAttachmentsTable.loadOp].toInt()),
                        VkAttachmentStoreOpTable.resolve<VkAttachmentStoreOp>(row[RenderPassAttachmentsTable.storeOp].toInt()),
                        VkAttachmentLoadOpTable.resolve<VkAttachmentLoadOp>(row[RenderPassAttachmentsTable.stencilLoadOp].toInt()),
                        VkAttachmentStoreOpTable.resolve<VkAttachmentStoreOp>(row[RenderPassAttachmentsTable.stencilStoreOp].toInt()),
                        VkImageLayoutTable.resolve<VkImageLayout>(row[RenderPassAttachmentsTable.initialLayout].toInt()),
                        VkImageLayoutTable.resolve<VkImageLayout>(row[RenderPassAttachmentsTable.finalLayout].toInt()),
                    )
                }
            }
    }
}
