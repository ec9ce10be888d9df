/*
 * Exposed table pairing image ids with view format values; both columns are foreign-key references
 * to other tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object ImageViewFormatsTable : Table("imageViewFormats") {
  val imageId = reference("imageId", ImagesTable.imageId)
  val viewFormat = reference("viewFormat", VkFormatTable.value)
}
