/*
 * Reads from the SQL store the image views attached to one framebuffer and turns them into
 * resource objects. The private query joins each attachment row to its image view and that view's
 * image, keeps only rows for the given framebuffer, and sorts them by attachment index. Each
 * joined row then becomes an ImageView that carries its Image, a format and four component
 * swizzles resolved through SqlEnums lookups, and a subresource range. Rows are fetched only when
 * map iterates the query, so the call needs an active Exposed transaction.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.ImageViewsTable
import com.google.sherlock.frame.data.sql.tables.ImagesTable
import com.google.sherlock.frame.data.sql.tables.VkComponentSwizzleTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.resources.ComponentMapping
import com.google.sherlock.frame.resources.Image
import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.resources.SubresourceRange
import com.google.sherlock.frame.vulkan.enums.VkComponentSwizzle
import com.google.sherlock.frame.vulkan.enums.VkFormat
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Has no fields, so each call reads the tables again and nothing is cached between calls.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

    // Reads the image views attached to a framebuffer, in attachment order.
    private fun fetchImages(framebufferId: Int): List<ImageView> {
        // Both joins are inner joins, so an attachment whose view is missing, or a view whose
        // image is missing, is dropped rather than returned with null columns. Only the listed
        // columns are selected, so the mapping below can read only these.
        return (FramebufferAttachmentsTable.innerJoin(ImageViewsTable, { viewHandle }, { viewHandle })
            .innerJoin(ImagesTable, { ImageViewsTable.image }, { imageHandle })
            .select(
                ImageViewsTable.viewHandle,
                ImageViewsTable.viewType,
                ImageViewsTable.format,
                ImageViewsTable.componentR,
                ImageViewsTable.componentG,
                ImageViewsTable.componentB,
                ImageViewsTable.componentA,
                ImageViewsTable.subresourceRangeAspectMask,
                ImageViewsTable.subresourceRangeBaseMipLevel,
                ImageViewsTable.subresourceRangeLevelCount,
                ImageViewsTable.subresourceRangeBaseLayer,
                ImageViewsTable.subresourceRangeLayerCount,
                ImagesTable.imageHandle,
                ImagesTable.width,
                ImagesTable.height,
                ImagesTable.depth
            )
        ).where {
            // A framebuffer with no attachment rows gives an empty list.
            FramebufferAttachmentsTable.framebuffer eq framebufferId
        }
            .orderBy(FramebufferAttachmentsTable.attachmentIndex to SortOrder.ASC)
            .map { row ->
                val image = Image(
                    row[ImagesTable.imageHandle],
                    row[ImagesTable.width],
                    row[ImagesTable.height],
                    row[ImagesTable.depth]
                )
                // An Image is built for every row, so two views of the same image get separate
                // Image objects with equal values. Swizzles are passed in R, G, B, A order.
                ImageView(
                    row[ImageViewsTable.viewHandle],
                    image,
                    row[ImageViewsTable.viewType],
                    with(SqlEnums) { VkFormatTable.resolve<VkFormat>(row[ImageViewsTable.format]) },
                    ComponentMapping(
                        with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentR]) },
                        with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentG]) },
                        with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentB]) },
                        with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentA]) },
                    ),
                    SubresourceRange(
                        row[ImageViewsTable.subresourceRangeAspectMask],
                        row[ImageViewsTable.subresourceRangeBaseMipLevel],
                        row[ImageViewsTable.subresourceRangeLevelCount],
                        row[ImageViewsTable.subresourceRangeBaseLayer],
                        row[ImageViewsTable.subresourceRangeLayerCount],
                    ),
                )
            }
    }
}
