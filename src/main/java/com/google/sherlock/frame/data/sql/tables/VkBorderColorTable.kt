/*
 * Declares the EnumTable singleton registered under the name VkBorderColor.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBorderColorTable : EnumTable(name = "VkBorderColor")
