/*
 * Links instances to enabled layer names, with one text row per instance and layer.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceEnabledLayersTable : Table("instanceEnabledLayers") {
  val instance = reference("instance", InstancesTable.instanceId)
  val layerName = text("layerName")
}
