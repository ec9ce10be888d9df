package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// BUT ONLY IN TRANSFER COMMANDS WITH TYPE
// VK_COMMAND_TYPE_COPY_IMAGE_TO_BUFFER or VK_COMMAND_TYPE_COPY_BUFFER_TO_IMAGE
// If VK_COMMAND_TYPE_COPY_IMAGE_TO_BUFFER:
// - the image is the source and the buffer is the destination
//   - isBufferSource = 0
//   - All the imageXXX are used
//   - the dst/srcBufferId == the bufferId from the top-level CmdCopyImageToBuffer/CopyBufferToImage field
// If VK_COMMAND_TYPE_COPY_BUFFER_TO_IMAGE:
// - the buffer is the source and the image is the destination
//   - isBufferSource = 1
//   - the dst/srcBufferId == the bufferId from the top-level CmdCopyImageToBuffer/CopyBufferToImage field

object TransferCommandRegionBufferImageCopiesTable: Table("transferCommandRegionBufferImageCopies") {
    /**
     * No primary key is declared, so duplicate transferCommandId and idx pairs are not rejected.
     */
    val transferCommandId = reference("transferCommandId", TransferCommandsTable.id)
    val idx = integer("idx")
    val bufferId = reference("bufferId", BuffersTable.bufferId)
    val imageId = reference("imageId", ImagesTable.imageId)
    /**
     * Stored as 0 or 1: 0 when the image is the source, 1 when the buffer is the source.
     */
    val isBufferSource = integer("isBufferSource") // boolean
    val bufferOffset = integer("bufferOffset")
    /**
     * Layer range and mip level are nullable, but offset and extent columns are not, so every row
     * must set them.
     */
    val imageBaseArrayLayer = integer("imageBaseArrayLayer").nullable()
    val imageLayerCount = integer("imageLayerCount").nullable()
    val imageMipLevel = integer("imageMipLevel").nullable()
    val imageOffsetX = integer("imageOffsetX")
    val imageOffsetY = integer("imageOffsetY")
    val imageOffsetZ = integer("imageOffsetZ")
    val extentWidth = integer("extentWidth")
    val extentHeight = integer("extentHeight")
    val extentDepth = integer("extentDepth")
}
