/*
 * Maps the scissor rectangles of a viewport state: each row holds an integer rectangle, placed by
 * its viewportState reference and scissorIndex.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ViewportStateScissorsTable : Table(name = "viewportStateScissors") {
  val viewportState = reference("viewportState", ViewportStatesTable.stateId)
  val scissorIndex = integer(name = "scissorIndex")
  val x = integer(name = "x")
  val y = integer(name = "y")
  val width = integer(name = "width")
  val height = integer(name = "height")
}
