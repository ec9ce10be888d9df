/*
 * Immutable layout of one vertex binding, with its stride and input rate, compared by value.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkVertexInputRate

data class VkVertexInputBindingDescription(
    val binding: Int,
    val stride: Int,
    val inputRate: VkVertexInputRate,
)
