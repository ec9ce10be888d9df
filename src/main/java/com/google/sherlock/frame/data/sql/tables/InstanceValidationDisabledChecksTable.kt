/*
 * Pairs an instance with each validation check it disables, one row per pair; no primary key is
 * declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstanceValidationDisabledChecksTable : Table("instanceValidationDisabledChecks") {
  val instanceId = reference("instanceId", InstancesTable.instanceId)
  val validationCheck = reference("validationCheck", VkValidationCheckEXTTable.value)
}
