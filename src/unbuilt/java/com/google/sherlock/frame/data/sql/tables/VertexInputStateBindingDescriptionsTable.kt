/*
 * Maps vertexInputStateBindingDescriptions, with one row per binding of a vertex input state,
 * holding its stride, divisor and an input rate taken from a lookup table.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object VertexInputStateBindingDescriptionsTable : Table("vertexInputStateBindingDescriptions") {

	val vertexInputState = reference("vertexInputState", VertexInputStatesTable.stateId)
	val binding = integer("binding")
	val stride = integer("stride")
	val inputRate = reference("inputRate", VkVertexInputRateTable.value)
	val divisor = integer("divisor")

}
