/*
 * Pairs an instance with each validation feature it disables, one row per pair; no primary key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceValidationDisabledFeaturesTable : Table("instanceValidationDisabledFeatures") {
  val instanceId = reference("instanceId", InstancesTable.instanceId)
  val feature = reference("feature", VkValidationFeatureDisableEXTTable.value)
}
