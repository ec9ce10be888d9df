/*
 * Immutable value holder for one face's stencil settings, in the shape of Vulkan's
 * VkStencilOpState; equality, hashing and copy come from the data class.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkStencilOp

data class VkStencilOpState(
    val failOp: VkStencilOp,
    val passOp: VkStencilOp,
    val depthFailOp: VkStencilOp,
    val compareOp: VkCompareOp,
    val compareMask: Int,
    val writeMask: Int,
    val reference: Int,
) {}
