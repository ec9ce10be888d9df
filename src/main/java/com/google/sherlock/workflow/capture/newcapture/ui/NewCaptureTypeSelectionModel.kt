/*
 * Holds the selected trace type in an observable flow, and its enum carries each type's display
 * name, title and description. selectType writes the private MutableStateFlow, and collectors of
 * selectedType see each change. Setting the value that is already current emits nothing, because
 * StateFlow skips equal values.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NewCaptureTypeSelectionModel(
  initialSelectedType: TraceType,
) {
  private val _selectedType = MutableStateFlow(initialSelectedType)

  /**
   * A read-only view, so selectType is the only way to change the selection.
   */
  val selectedType: StateFlow<TraceType> = _selectedType.asStateFlow()

  fun selectType(type: TraceType) {
    _selectedType.value = type
  }

  enum class TraceType(
    val displayName: String,
    val title: String,
    val description: String,
  ) {
    SYSTEM_PROFILER(
      "System Profiler",
      "System Profiler",
      """Records CPU, GPU, kernel, and OS activity alongside your game or app’s threads and trace markers to provide an end-to-end timeline of how system resource usage impacts frame rendering and performance."""
        .trimIndent(),
    ),
    FRAME_PROFILER(
      "Frame Profiler",
      "Frame Profiler",
      """Records a single frame's Vulkan API calls using GFXReconstruct and replays it in isolation to analyze frame timings and GPU performance."""
        .trimIndent(),
    ),
  }
}
