/*
 * Declares the EnumTable singleton registered under the name VkAntiLagModeAMD.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAntiLagModeAMDTable : EnumTable(name = "VkAntiLagModeAMD")
