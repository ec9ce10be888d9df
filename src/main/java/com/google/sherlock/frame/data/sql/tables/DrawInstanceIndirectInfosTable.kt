/*
 * Exposed table linking a draw instance to its indirect-draw parameters: the argument buffer and
 * offset, an optional count buffer, draw counts and strides. Every column except the draw instance
 * reference is nullable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DrawInstanceIndirectInfosTable : Table("drawInstanceIndirectInfos") {
    val drawInstance = reference("drawInstance", DrawInstancesTable.instanceId)

    val indirectBuffer = reference("indirectBuffer", BuffersTable.bufferId).nullable()
    val indirectBufferOffset = long("indirectBufferOffset").nullable()

    /**
     * The count buffer references BuffersTable.bufferId like indirectBuffer, and its two offsets
     * are stored as longs that may each be null.
     */
    val indirectCountBuffer = reference("indirectCountBuffer", BuffersTable.bufferId).nullable()
    val indirectCountBufferOffset = long("indirectCountBufferOffset").nullable()
    val indirectCountOffset = long("indirectCountOffset").nullable()

    val indirectDrawCount = integer("indirectDrawCount").nullable()

    val indirectMaxDrawCount = integer("indirectMaxDrawCount").nullable()

    val indirectStride = integer("indirectStride").nullable()

    val indirectVertexStride = integer("indirectVertexStride").nullable()
}
