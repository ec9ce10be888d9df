/*
 * Declares the EnumTable singleton registered under the name VkBlendFactor.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBlendFactorTable : EnumTable(name = "VkBlendFactor")
