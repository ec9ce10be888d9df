/*
 * Maps the viewports of a viewport state: each row holds a float rectangle plus a depth range,
 * placed by its viewportState reference and viewportIndex.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ViewportStateViewportsTable : Table(name = "viewportStateViewports") {
  val viewportState = reference("viewportState", ViewportStatesTable.stateId)
  val viewportIndex = integer(name = "viewportIndex")
  val x = float(name = "x")
  val y = float(name = "y")
  val width = float(name = "width")
  val height = float(name = "height")
  val minDepth = float(name = "minDepth")
  val maxDepth = float(name = "maxDepth")
}
