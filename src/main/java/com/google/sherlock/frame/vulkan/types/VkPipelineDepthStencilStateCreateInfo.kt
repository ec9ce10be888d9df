/*
 * Holds one pipeline's depth and stencil test settings as an immutable value, with separate
 * stencil operation state for front-facing and back-facing primitives, compared by field values.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkCompareOp

data class VkPipelineDepthStencilStateCreateInfo(
    val depthTestEnable: VkBool32,
    val depthWriteEnable: VkBool32,
    val depthCompareOp: VkCompareOp,
    val depthBoundsTestEnable: VkBool32,
    val stencilTestEnable: VkBool32,
    val front: VkStencilOpState,
    val back: VkStencilOpState,
    val minDepthBounds: Float,
    val maxDepthBounds: Float
)
