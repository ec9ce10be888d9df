/*
 * Immutable description of one vertex attribute, compared by value as a data class.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkFormat

data class VkVertexInputAttributeDescription(
    val location: Int,
    val binding: Int,
    val format: VkFormat,
    val offset: Int,
) {
}
