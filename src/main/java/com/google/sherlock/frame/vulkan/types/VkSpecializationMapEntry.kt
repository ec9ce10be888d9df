package com.google.sherlock.frame.vulkan.types

/**
 * Specialization map entries.
 */
data class VkSpecializationMapEntry(
  /** The "layout(constant_id = O) const int lightsCount = 0;" assigned here */
  val constantID: Int,
  val offset: Int,
  val size: Long
)
