/*
 * Declares the EnumTable singleton registered under the name VkBlockMatchWindowCompareModeQCOM.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBlockMatchWindowCompareModeQCOMTable : EnumTable(name = "VkBlockMatchWindowCompareModeQCOM")
