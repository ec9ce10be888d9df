/*
 * Declares the EnumTable singleton registered under the name VkAntiLagStageAMD.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAntiLagStageAMDTable : EnumTable(name = "VkAntiLagStageAMD")
