/*
 * Declares the Exposed table for image-to-image copy regions, with each row tied to a transfer
 * command and naming a source and destination image in ImagesTable. The subresource columns are
 * nullable, but all twelve offset and extent columns are required, so every insert must supply
 * them.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object TransferCommandRegionImageCopiesTable : Table("transferCommandRegionImageCopies") {
    /**
     * This is a foreign key to TransferCommandsTable.id, so the command row must exist before its
     * region rows are inserted.
     */
    val transferCommandId = reference("transferCommandId", TransferCommandsTable.id)
    val idx = integer("idx")
    val srcImageId = reference("srcImageId", ImagesTable.imageId)
    val dstImageId = reference("dstImageId", ImagesTable.imageId)

    /**
     * The subresource fields may be null, unlike the offsets and extents below, which are
     * non-null.
     */
    val srcBaseArrayLayer = integer("srcBaseArrayLayer").nullable()
    val srcLayerCount = integer("srcLayerCount").nullable()
    val srcMipLevel = integer("srcMipLevel").nullable()

    val dstBaseArrayLayer = integer("dstBaseArrayLayer").nullable()
    val dstLayerCount = integer("dstLayerCount").nullable()
    val dstMipLevel = integer("dstMipLevel").nullable()

    val srcOffsetX = integer("srcOffsetX")
    val srcOffsetY = integer("srcOffsetY")
    val srcOffsetZ = integer("srcOffsetZ")

    val dstOffsetX = integer("dstOffsetX")
    val dstOffsetY = integer("dstOffsetY")
    val dstOffsetZ = integer("dstOffsetZ")

    /**
     * The source and destination each carry their own width, height and depth.
     */
    val srcExtentWidth = integer("srcExtentWidth")
    val srcExtentHeight = integer("srcExtentHeight")
    val srcExtentDepth = integer("srcExtentDepth")

    val dstExtentWidth = integer("dstExtentWidth")
    val dstExtentHeight = integer("dstExtentHeight")
    val dstExtentDepth = integer("dstExtentDepth")
}
