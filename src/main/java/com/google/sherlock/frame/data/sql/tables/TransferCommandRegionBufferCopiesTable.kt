/*
 * Exposed table definition with one row per copy region of a transfer command; a command's regions
 * share transferCommandId and are told apart by idx.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// BUT ONLY IN TRANSFER COMMANDS WITH TYPE VK_COMMAND_TYPE_COPY_BUFFER_TO_BUFFER

object TransferCommandRegionBufferCopiesTable: Table("transferCommandRegionBufferCopies") {
    /**
     * No primary key is declared, so this definition does not enforce that a (transferCommandId,
     * idx) pair is unique.
     */
    val transferCommandId = reference("transferCommandId", TransferCommandsTable.id)
    val idx = integer("idx")
    val srcBufferId = reference("srcBufferId", BuffersTable.bufferId)
    val dstBufferId = reference("dstBufferId", BuffersTable.bufferId)
    val srcBufferOffset = integer("srcBufferOffset")
    val dstBufferOffset = integer("dstBufferOffset")
    val bufferSize = integer("bufferSize")
}
