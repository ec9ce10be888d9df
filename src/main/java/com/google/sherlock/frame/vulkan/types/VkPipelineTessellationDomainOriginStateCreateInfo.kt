/*
 * Carries a single tessellation domain origin setting as an immutable value.
 */
package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.enums.VkTessellationDomainOrigin

data class VkPipelineTessellationDomainOriginStateCreateInfo(
    val domainOrigin: VkTessellationDomainOrigin
)
