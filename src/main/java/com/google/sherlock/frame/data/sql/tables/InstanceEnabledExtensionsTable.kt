/*
 * Links instances to extension names, one row per pair, with several rows allowed per instance.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceEnabledExtensionsTable : Table("instanceEnabledExtensions") {
  val instance = reference("instance", InstancesTable.instanceId)
  val extensionName = text("extensionName")
}
