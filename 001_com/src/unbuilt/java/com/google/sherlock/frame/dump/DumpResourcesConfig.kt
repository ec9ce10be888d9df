package com.google.sherlock.frame.dump

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys are capitalized via SerialName; every field is required because none has a
 * default.
 */
@Serializable
data class DumpResourcesConfig(
  @SerialName("BeginCommandBuffer") val beginCommandBuffer: List<Int>,
  @SerialName("Draw") val draw: List<List<Int>>,
  @SerialName("RenderPass") val renderPass: List<List<List<Int>>>,
  @SerialName("QueueSubmit") val queueSubmit: List<Int>,
  @SerialName("ExecuteCommands") val executeCommands: List<List<List<Int>>>
)
