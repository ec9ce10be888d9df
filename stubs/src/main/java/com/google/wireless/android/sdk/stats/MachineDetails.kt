// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** The host machine: processors, RAM and disk in bytes, and its displays. */
data class MachineDetails(val availableProcessors: Int, val totalRam: Long, val totalDisk: Long, val displayList: List<DisplayDetails>) {
  class Builder internal constructor() {
    private var availableProcessors = 0
    private var totalRam = 0L
    private var totalDisk = 0L
    private val displays = mutableListOf<DisplayDetails>()

    fun setAvailableProcessors(value: Int) = apply { availableProcessors = value }

    fun setTotalRam(value: Long) = apply { totalRam = value }

    fun setTotalDisk(value: Long) = apply { totalDisk = value }

    /**
     * Only the bulk adder exists; protobuf also generates addDisplay for a single item and indexed
     * setters, which this stub lacks, so wrap one display in a list.
     */
    fun addAllDisplay(values: Iterable<DisplayDetails>) = apply { displays += values }

    fun build() = MachineDetails(availableProcessors, totalRam, totalDisk, displays.toList())
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}

/** One display: its size in pixels (int64 in the proto) and the system's scale. */
data class DisplayDetails(val height: Long, val width: Long, val systemScale: Float) {
  class Builder internal constructor() {
    private var height = 0L
    private var width = 0L
    private var systemScale = 0f

    fun setHeight(value: Long) = apply { height = value }

    fun setWidth(value: Long) = apply { width = value }

    fun setSystemScale(value: Float) = apply { systemScale = value }

    fun build() = DisplayDetails(height, width, systemScale)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
