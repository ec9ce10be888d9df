package com.google.sherlock.frame.data.draw

import androidx.compose.runtime.internal.StabilityInferred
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
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.select

@StabilityInferred(parameters = 0)
class SqlDrawStateDataSource : DrawStateDataSource {

    // Loads the image views attached to a framebuffer, ordered by attachment index.
    private fun fetchImages(
        framebufferId: Int
    ): List<ImageView> {
        // Both joins are inner, so an attachment whose view or image row is missing is dropped,
        // and the list can hold fewer entries than the framebuffer has attachment rows. In the
        // second join the left side is the first join rather than a single table, so the view's
        // image column must be named through ImageViewsTable explicitly.
        val join =
            FramebufferAttachmentsTable
                .innerJoin(
                    ImageViewsTable,
                    { imageView },
                    { viewHandle },
                )
                .innerJoin(
                    ImagesTable,
                    { ImageViewsTable.image },
                    { imageHandle },
                )

        // Sorting by attachment index keeps the result in attachment order. List position equals
        // the attachment index only when the indices run from zero without gaps. A framebuffer id
        // with no attachment rows yields an empty list. The format and the four swizzle columns
        // hold stored values that are turned into enum constants through their lookup tables, one
        // lookup per column.
        return join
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
                ImagesTable.depth,
            )
            .where { FramebufferAttachmentsTable.framebuffer eq framebufferId }
            .orderBy(FramebufferAttachmentsTable.attachmentIndex to SortOrder.ASC)
            .map { row ->
                ImageView(
                    imageViewHandle = row[ImageViewsTable.viewHandle],
                    image =
                        Image(
                            handle = row[ImagesTable.imageHandle],
                            width = row[ImagesTable.width],
                            height = row[ImagesTable.height],
                            depth = row[ImagesTable.depth],
                        ),
                    viewtype = row[ImageViewsTable.viewType],
                    viewFormat = with(SqlEnums) { VkFormatTable.resolve<VkFormat>(row[ImageViewsTable.format]) },
                    componentMapping =
                        ComponentMapping(
                            r = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentR]) },
                            g = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentG]) },
                            b = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentB]) },
                            a = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentA]) },
                        ),
                    subresourceRange =
                        SubresourceRange(
                            aspectMask = row[ImageViewsTable.subresourceRangeAspectMask],
                            baseMipLevel = row[ImageViewsTable.subresourceRangeBaseMipLevel],
                            levelCount = row[ImageViewsTable.subresourceRangeLevelCount],
                            baseArrayLayer = row[ImageViewsTable.subresourceRangeBaseLayer],
                            layerCount = row[ImageViewsTable.subresourceRangeLayerCount],
                        ),
                )
            }
    }

}
