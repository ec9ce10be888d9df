/*
 * Defines the Exposed table of vertex binding descriptions, where each row stores a binding's
 * stride, input rate and divisor for one vertex input state row.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
object VertexInputStateBindingDescriptionsTable : Table("vertexInputStateBindingDescriptions") { // BINDING DESCRIPTIONS
  val vertexInputState: Column<Int> = reference("vertexInputState", VertexInputStatesTable.stateId) // VERTEX INPUT STATE
  val binding: Column<Int> = integer("binding") // BINDING
  val stride: Column<Int> = integer("stride") // STRIDE
  /**
   * The input rate is stored as a reference into VkVertexInputRateTable's value column, not as a
   * free integer.
   */
  val inputRate: Column<Int> = reference("inputRate", VkVertexInputRateTable.value) // INPUT RATE
  val divisor: Column<Int> = integer("divisor") // DIVISOR
}
