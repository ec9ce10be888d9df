/*
 * Records how vertices assemble into primitives: the topology and whether primitive restart is
 * enabled.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology

data class VkPipelineInputAssemblyStateCreateInfo(
    val topology: VkPrimitiveTopology,
    val primitiveRestartEnable: VkBool32
)
