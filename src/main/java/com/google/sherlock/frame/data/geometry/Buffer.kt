package com.google.sherlock.frame.data.geometry

/**
 * Represents a GPU buffer handle along with its size.
 * @property handle The native Vulkan handle for the buffer (e.g., VkBuffer).
 * @property size The size of the buffer in bytes.
 */
public data class Buffer(
    val handle: Long,
    val size: Long,
)
