/*
 * Exposed schema for shader object push constant ranges, one row per rangeIndex holding stage
 * flags, offset, and size as integers.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ShaderObjectPushConstantRangesTable : Table("shaderObjectPushConstantRanges") {
  val shaderObject = reference("shaderObject", ShaderObjectsTable.objectId).nullable()
  val rangeIndex = integer("rangeIndex")
  val stageFlags = integer("stageFlags")
  val offset = integer("offset")
  val size = integer("size")
}
