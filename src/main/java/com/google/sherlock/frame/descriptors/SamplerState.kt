package com.google.sherlock.frame.descriptors

import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkFilter
import com.google.sherlock.frame.vulkan.enums.VkSamplerAddressMode
import com.google.sherlock.frame.vulkan.enums.VkSamplerMipmapMode

/**
 * Represents the state of a Vulkan VkSampler object.
 */
data class SamplerState(
    val handle: Long,
    val minFilter: VkFilter,
    val magFilter: VkFilter,
    val mipmapMode: VkSamplerMipmapMode,
    val addressModeU: VkSamplerAddressMode,
    val addressModeV: VkSamplerAddressMode,
    val addressModeW: VkSamplerAddressMode,
    val mipLodBias: Float,
    val maxAnisotropy: Float?,
    val compareOp: VkCompareOp?,
    val minLod: Float,
    val maxLod: Float
)
