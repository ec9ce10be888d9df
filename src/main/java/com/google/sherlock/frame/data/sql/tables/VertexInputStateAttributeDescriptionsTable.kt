/*
 * Maps vertexInputStateAttributeDescriptions, with one row per attribute tied to a vertex input
 * state by stateId; no primary key is declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object VertexInputStateAttributeDescriptionsTable : Table("vertexInputStateAttributeDescriptions") {

	val vertexInputState = reference("vertexInputState", VertexInputStatesTable.stateId)
	val location = integer("location")
	val binding = integer("binding")
	val format = reference("format", VkFormatTable.value)
	val offset = integer("offset")

}
