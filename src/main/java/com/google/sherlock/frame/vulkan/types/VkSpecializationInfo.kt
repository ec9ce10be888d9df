package com.google.sherlock.frame.vulkan.types

/**
 * Structure specifying a specialization info.
 */
data class VkSpecializationInfo(
  val mapEntries: List<VkSpecializationMapEntry>,
  val dataSize: Long,
  /** Actual specialization values (each entry is one byte). */
  val data: ByteArray
) {
  /** Compares [data] by content rather than by reference. */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VkSpecializationInfo) return false
    return mapEntries == other.mapEntries &&
      dataSize == other.dataSize &&
      data.contentEquals(other.data)
  }

  override fun hashCode(): Int {
    var result = mapEntries.hashCode()
    result = 31 * result + dataSize.hashCode()
    // Hash the bytes by content, matching equals; the default ByteArray hash is per instance, so
    // equal infos would land in different buckets.
    result = 31 * result + data.contentHashCode()
    return result
  }
}
