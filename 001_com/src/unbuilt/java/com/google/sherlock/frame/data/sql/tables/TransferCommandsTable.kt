package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Each column that may be null applies to only some kinds of transfer command and is null on the
 * others.
 */
object TransferCommandsTable : Table("transferCommands") {
    val id = integer("id")
    val apiEventId = reference("apiEventId", ApiEventsTable.id)
    val commandBufferRecordingId =
        reference("commandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
    /**
     * frameId is a plain integer, not a reference, so it is not checked against another table.
     */
    val frameId = integer("frameId").nullable()
    val srcBufferId = reference("srcBufferId", BuffersTable.id).nullable()
    val dstBufferId = reference("dstBufferId", BuffersTable.id).nullable()
    val srcImageId = reference("srcImageId", ImagesTable.id).nullable()
    val dstImageId = reference("dstImageId", ImagesTable.id).nullable()
    /**
     * Layouts and the blit filter are stored by enum value.
     */
    val srcImageLayoutId = reference("srcImageLayoutId", VkImageLayoutTable.value).nullable()
    val dstImageLayoutId = reference("dstImageLayoutId", VkImageLayoutTable.value).nullable()
    val bufferImageSrcBufferId = reference("bufferImageSrcBufferId", BuffersTable.id).nullable()
    val bufferImageDstImageId = reference("bufferImageDstImageId", ImagesTable.id).nullable()
    val bufferImageSrcImageId = reference("bufferImageSrcImageId", ImagesTable.id).nullable()
    val bufferImageDstBufferId = reference("bufferImageDstBufferId", BuffersTable.id).nullable()
    val blitFilter = reference("blitFilter", VkFilterTable.value).nullable()

    override val primaryKey = PrimaryKey(id)
}
