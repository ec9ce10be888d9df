/*
 * Declares the EnumTable singleton registered under the name VkAttachmentStoreOp.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAttachmentStoreOpTable : EnumTable(name = "VkAttachmentStoreOp")
