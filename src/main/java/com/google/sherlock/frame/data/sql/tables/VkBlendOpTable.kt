/*
 * Declares the EnumTable singleton registered under the name VkBlendOp.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBlendOpTable : EnumTable(name = "VkBlendOp")
