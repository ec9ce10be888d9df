/*
 * Singleton EnumTable for VkThrottleHintTypeSEC; SqlEnums reads its value and valueName columns to
 * map Ints to entries.
 */
package com.google.sherlock.frame.data.sql.tables

object VkThrottleHintTypeSECTable : EnumTable("VkThrottleHintTypeSEC")
