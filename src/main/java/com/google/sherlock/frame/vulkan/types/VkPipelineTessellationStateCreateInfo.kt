/*
 * Holds the tessellation patch control point count as a plain Int.
 */
package com.google.sherlock.frame.vulkan.types

data class VkPipelineTessellationStateCreateInfo(
    val patchControlPoints: Int
)
