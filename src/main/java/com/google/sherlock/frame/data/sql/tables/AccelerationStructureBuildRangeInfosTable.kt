/*
 * Exposed table of per-range primitive counts and offsets for a build instance. No primary key is
 * declared, so infoIndex and rangeIndex place each row.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureBuildRangeInfosTable : Table("accelerationStructureBuildRangeInfos") {
  val accelerationStructureBuildInstance =
      reference("accelerationStructureBuildInstance", AccelerationStructureBuildInstancesTable.instanceId)
  val infoIndex = integer("infoIndex")
  val rangeIndex = integer("rangeIndex")

  val primitiveCount = integer("primitiveCount")
  val primitiveOffset = integer("primitiveOffset")
  val firstVertex = integer("firstVertex")
  val transformOffset = integer("transformOffset")
}
