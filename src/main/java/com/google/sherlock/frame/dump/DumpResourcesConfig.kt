/*
 * Defines a serializable configuration made of integer lists, nested one to three levels deep.
 */
package com.google.sherlock.frame.dump

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties map to their SerialName keys, so renaming a property leaves the serialized format
 * unchanged.
 */
@Serializable
data class DumpResourcesConfig(
  @SerialName("BeginCommandBuffer") val orderedEvents: List<Int>,
  @SerialName("Draw") val drawCallEvents: List<List<Int>>,
  @SerialName("RenderPass") val checkpointEvents: List<List<List<Int>>>,
  @SerialName("QueueSubmit") val submitEvents: List<Int>,
  @SerialName("ExecuteCommands") val attachmentsToDump: List<List<List<Int>>>
)
