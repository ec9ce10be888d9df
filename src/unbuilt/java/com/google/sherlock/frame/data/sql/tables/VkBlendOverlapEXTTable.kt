/*
 * Declares the EnumTable singleton registered under the name VkBlendOverlapEXT.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBlendOverlapEXTTable : EnumTable(name = "VkBlendOverlapEXT")
