/*
 * Holds a pipeline's multisampling settings as an immutable value, with the sample mask kept as a
 * list of Int words.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits

data class VkPipelineMultisampleStateCreateInfo(
    val rasterizationSamples: VkSampleCountFlagBits,
    val sampleShadingEnable: VkBool32,
    val minSampleShading: Float,
    val sampleMask: List<Int>,
    val alphaToCoverageEnable: VkBool32,
    val alphaToOneEnable: VkBool32
)
