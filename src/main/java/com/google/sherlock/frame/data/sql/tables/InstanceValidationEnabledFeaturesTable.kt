/*
 * Exposed table pairing an instance id with an enabled validation feature value; it declares no
 * primary key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceValidationEnabledFeaturesTable : Table("instanceValidationEnabledFeatures") {
    val instanceId = reference("instanceId", InstancesTable.instanceId)
    val feature = reference("feature", VkValidationFeatureEnableEXTTable.value)
}
