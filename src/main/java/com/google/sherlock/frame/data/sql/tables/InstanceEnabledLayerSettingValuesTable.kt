/*
 * Holds each layer setting's text values, one row per value, linked by setting id and ordered by
 * idx.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceEnabledLayerSettingValuesTable : Table("instanceEnabledLayerSettingValues") {
  val instanceEnabledLayerSettingId =
      reference("instanceEnabledLayerSettingId", InstanceEnabledLayerSettingsTable.id)
  val idx = integer("idx")
  val value = text("value")
}
