package com.google.sherlock.frame.descriptors

/**
 * Immutable representation of a bound descriptor set.
 */
data class BoundDescriptorSet(
    val setIndex: Int,
    val descriptorSetHandle: Long,
    val layoutHandle: Long,
    val dynamicOffsets: List<Int>,
    val bindings: List<DescriptorBinding>
)
