/*
 * Exposed table that stores, for each pipeline, the format of each color attachment, identified by
 * attachmentIndex.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineColorAttachmentFormatsTable : Table("pipelineColorAttachmentFormats") {
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val attachmentIndex = integer("attachmentIndex")
    val format = reference("format", VkFormatTable.value)
}
