package com.google.sherlock.frame.data.geometry

import com.google.sherlock.frame.vulkan.enums.VkIndexType

/**
 * Represents an index buffer binding.
 *
 * This class encapsulates all the necessary information about a bound index buffer, including the
 * buffer itself, its offset within the buffer, its size, and the specific index
 * type.
 */
public data class IndexBinding(
    public val buffer: Buffer,
    public val offset: Long,
    public val size: Long,
    public val indexType: VkIndexType,
)
