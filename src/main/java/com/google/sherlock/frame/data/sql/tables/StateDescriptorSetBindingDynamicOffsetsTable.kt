/*
 * Exposed schema for dynamic offsets of descriptor set binding state; each row references a
 * stateId in StateDescriptorSetBindingsTable and stores an offset per binding and arrayElement.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDescriptorSetBindingDynamicOffsetsTable : Table("stateDescriptorSetBindingDynamicOffsets") {
  val stateId = reference("stateId", StateDescriptorSetBindingsTable.stateId)
  val binding = integer("binding")
  val arrayElement = integer("arrayElement")
  val offset = integer("offset")
}
