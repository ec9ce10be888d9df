/*
 * Declares the memory table of offset and size ranges, each with optional blob data and an
 * optional frame reference.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MemoryTable : Table("memory") {
    val memoryId = integer("memoryId")
    val offset = long("offset")
    val size = long("size")
    val data = blob("data").nullable()
    val createFrame = reference("createFrame", FramesTable.frameIndex).nullable()
}
