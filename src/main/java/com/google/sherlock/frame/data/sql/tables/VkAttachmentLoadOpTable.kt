/*
 * Declares the EnumTable singleton registered under the name VkAttachmentLoadOp.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAttachmentLoadOpTable : EnumTable(name = "VkAttachmentLoadOp")
