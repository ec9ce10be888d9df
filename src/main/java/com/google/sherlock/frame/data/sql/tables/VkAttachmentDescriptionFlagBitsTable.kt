/*
 * Declares the EnumTable singleton whose table name is VkAttachmentDescriptionFlagBits.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAttachmentDescriptionFlagBitsTable : EnumTable(name = "VkAttachmentDescriptionFlagBits")
