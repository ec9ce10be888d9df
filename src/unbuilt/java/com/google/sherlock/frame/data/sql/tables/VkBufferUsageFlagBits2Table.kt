/*
 * Declares the EnumTable singleton registered under the name VkBufferUsageFlagBits2.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBufferUsageFlagBits2Table : EnumTable(name = "VkBufferUsageFlagBits2")
