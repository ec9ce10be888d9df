/*
 * Exposed schema linking a shader object to a descriptor set layout at each setIndex; both foreign
 * keys are nullable, setIndex is not.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ShaderObjectDescriptorSetLayoutsTable : Table("shaderObjectDescriptorSetLayouts") {
  val shaderObject = reference("shaderObject", ShaderObjectsTable.objectId).nullable()
  val setIndex = integer("setIndex")
  val descriptorSetLayout = reference("descriptorSetLayout", DescriptorSetLayoutsTable.layoutId).nullable()
}
