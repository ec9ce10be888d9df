/*
 * Assigns a GPU counter to a group by searching its lowercased name, then its description, for
 * substrings from an ordered keyword table. The first group with any hit wins, and a counter
 * matching nothing is UNCLASSIFIED. GPU_COUNTER_GROUP_NAMES gives the label shown for each group.
 */
package com.android.tools.sherlock.common.system.common

import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterGroup

/** Places GPU counters into groups by the words of their names, for devices that report no groups. */
object GpuCounterGroupMatcher {
  /** The names shown for the groups. */
  val GPU_COUNTER_GROUP_NAMES: Map<GpuCounterGroup, String> =
    mapOf(
      GpuCounterGroup.UNCLASSIFIED to "Unclassified",
      GpuCounterGroup.SYSTEM to "System",
      GpuCounterGroup.VERTICES to "Vertices",
      GpuCounterGroup.FRAGMENTS to "Fragments",
      GpuCounterGroup.PRIMITIVES to "Primitives",
      GpuCounterGroup.MEMORY to "Memory",
      GpuCounterGroup.COMPUTE to "Compute",
      GpuCounterGroup.RAY_TRACING to "Ray tracing",
    )

  /** Checked in order: the first group with a keyword in the name (or else the description) wins. */
  private val KEYWORDS: List<Pair<GpuCounterGroup, List<String>>> =
    listOf(
      GpuCounterGroup.RAY_TRACING to listOf("ray"),
      GpuCounterGroup.COMPUTE to listOf("compute", "shader core", "alu", "warp", "wave"),
      GpuCounterGroup.VERTICES to listOf("vertex", "vertices", "varying"),
      GpuCounterGroup.FRAGMENTS to listOf("fragment", "pixel", "texture", "texel", "sampler"),
      GpuCounterGroup.PRIMITIVES to listOf("primitive", "triangle", "tiler", "culled", "clipped"),
      GpuCounterGroup.MEMORY to listOf("memory", "bandwidth", "read", "write", "cache", "bytes", "l2"),
      GpuCounterGroup.SYSTEM to listOf("frequency", "clock", "cycles", "busy", "utilization", "power", "gpu"),
    )

  /**
   * The whole name is tried before the description, so a hit in the name beats one in the
   * description even for a group listed earlier. Matching is by substring; e.g. "Shader Core ALU
   * Cycles" hits COMPUTE on "shader core" before SYSTEM's "cycles" is reached.
   */
  fun match(name: String, description: String): GpuCounterGroup {
    for (text in listOf(name, description)) {
      val lower = text.lowercase()
      // The return inside let leaves match as soon as a group is found.
      KEYWORDS.firstOrNull { (_, words) -> words.any { it in lower } }?.let { return it.first }
    }
    return GpuCounterGroup.UNCLASSIFIED
  }
}
