/*
 * Describes one shader stage: its module handle, entry point name, stage flag bit and the
 * descriptor sets bound to it.
 */
package com.google.sherlock.frame.shaders

import com.google.sherlock.frame.descriptors.BoundDescriptorSet
import com.google.sherlock.frame.vulkan.flags.VkShaderStageFlagBits

data class ShaderStage(
  val moduleHandle: Long,
  val entryPoint: String,
  val stage: VkShaderStageFlagBits,
  val descriptorSets: List<BoundDescriptorSet>,
)
