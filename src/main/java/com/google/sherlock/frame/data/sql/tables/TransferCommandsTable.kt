/*
 * Declares the Exposed table for transfer commands, keyed by an integer id that region rows
 * reference. Only apiEventId is required, and every other link is nullable, so columns a command
 * does not use stay null. The layout and filter columns reference the value column of lookup
 * tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object TransferCommandsTable : Table("transferCommands") {
    /**
     * This is a plain integer with no auto-increment, so callers must assign ids themselves.
     */
    val id = integer("id")
    val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
    val commandBufferRecordingId =
        reference("commandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
    /**
     * This is a bare integer with no foreign key, unlike the other id columns.
     */
    val frameId = integer("frameId").nullable()
    val srcBufferId = reference("srcBufferId", BuffersTable.bufferId).nullable()
    val dstBufferId = reference("dstBufferId", BuffersTable.bufferId).nullable()
    val srcImageId = reference("srcImageId", ImagesTable.imageId).nullable()
    val dstImageId = reference("dstImageId", ImagesTable.imageId).nullable()
    val srcImageLayoutId = reference("srcImageLayoutId", VkImageLayoutTable.value).nullable()
    val dstImageLayoutId = reference("dstImageLayoutId", VkImageLayoutTable.value).nullable()
    /**
     * This is a second set of buffer and image links, separate from srcBufferId through dstImageId
     * above, but referencing the same keys.
     */
    val bufferImageSrcBufferId = reference("bufferImageSrcBufferId", BuffersTable.bufferId).nullable()
    val bufferImageDstImageId = reference("bufferImageDstImageId", ImagesTable.imageId).nullable()
    val bufferImageSrcImageId = reference("bufferImageSrcImageId", ImagesTable.imageId).nullable()
    val bufferImageDstBufferId = reference("bufferImageDstBufferId", BuffersTable.bufferId).nullable()
    val blitFilter = reference("blitFilter", VkFilterTable.value).nullable()

    /**
     * Because the key is id alone, each command has exactly one row here.
     */
    override val primaryKey = PrimaryKey(id)
}
