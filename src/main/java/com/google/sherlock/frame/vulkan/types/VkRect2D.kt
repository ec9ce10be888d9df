package com.google.sherlock.frame.vulkan.types

/** Struct to store rectangle parameters. */
data class VkRect2D(val offset: VkOffset2D, val extent: VkExtent2D)
