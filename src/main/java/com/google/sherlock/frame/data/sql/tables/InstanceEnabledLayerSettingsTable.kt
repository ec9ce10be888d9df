/*
 * Stores named layer settings keyed by a local id; each setting's type must be a row of
 * VkLayerSettingTypeEXTTable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceEnabledLayerSettingsTable : Table("instanceEnabledLayerSettings") {
  val id = integer("id") // The local id
  /**
   * A plain integer, not a reference, so no foreign key is enforced here.
   */
  val instanceEnabledLayerId = integer("instanceEnabledLayerId")
  val name = text("name")
  @OptIn(UnsupportedVulkanExtension::class)
  val type = reference("type", VkLayerSettingTypeEXTTable.value)

  override val primaryKey = PrimaryKey(id)
}
