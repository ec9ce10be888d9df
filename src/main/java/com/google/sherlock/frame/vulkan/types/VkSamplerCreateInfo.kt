package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkBorderColor
import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkFilter
import com.google.sherlock.frame.vulkan.enums.VkSamplerAddressMode
import com.google.sherlock.frame.vulkan.enums.VkSamplerMipmapMode

/**
 * Sampler creation parameters.
 */
data class VkSamplerCreateInfo(
  val magFilter: VkFilter,
  val minFilter: VkFilter,
  val mipmapMode: VkSamplerMipmapMode,
  val addressModeU: VkSamplerAddressMode,
  val addressModeV: VkSamplerAddressMode,
  val addressModeW: VkSamplerAddressMode,
  val mipLodBias: Float,
  val anisotropyEnable: VkBool32,
  val maxAnisotropy: Float,
  val compareEnable: VkBool32,
  val compareOp: VkCompareOp,
  val minLod: Float,
  val maxLod: Float,
  val borderColor: VkBorderColor,
  val unnormalizedCoordinates: VkBool32
)
