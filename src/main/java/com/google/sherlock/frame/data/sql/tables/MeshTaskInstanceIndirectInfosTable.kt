/*
 * Defines an Exposed table for indirect mesh task parameters: nullable foreign keys into
 * BuffersTable for the indirect and count buffers, plus offsets, draw counts and a stride, with no
 * primary key declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MeshTaskInstanceIndirectInfosTable : Table(
    "meshTaskInstanceIndirectInfos",
) {
    /**
     * This is a plain integer rather than a reference, so Exposed creates no foreign key for it.
     */
    val meshTaskInstance = integer("meshTaskInstance")
    val indirectBuffer =
        reference("indirectBuffer", BuffersTable.bufferId).nullable()
    val indirectBufferOffset = integer("indirectBufferOffset")
    val indirectCountBuffer =
        reference("indirectCountBuffer", BuffersTable.bufferId)
            .nullable()
    val indirectCountBufferOffset = integer("indirectCountBufferOffset").nullable()
    val indirectDrawCount = integer("indirectDrawCount").nullable()
    val indirectMaxDrawCount = integer("indirectMaxDrawCount").nullable()
    val indirectStride = integer("indirectStride")
}
