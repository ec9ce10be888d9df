/*
 * Models one descriptor entry as a sealed set of four data classes, so a `when` over a binding can
 * cover every case without an else branch. The buffer variants carry a handle, an offset and a
 * range; the image variants carry a view and its layout.
 */
package com.google.sherlock.frame.descriptors

import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.vulkan.enums.VkDescriptorType
import com.google.sherlock.frame.vulkan.enums.VkImageLayout

/**
 * Description of a descriptor binding inside a descriptor set.
 */
sealed interface DescriptorBinding {
    val binding: Int
    val arrayElement: Int
    val descriptorType: VkDescriptorType

    /**
     * Has the same fields as StorageBuffer, but data-class equality also compares the class, so
     * the two never compare equal.
     */
    data class UniformBuffer(
        override val binding: Int,
        override val arrayElement: Int,
        override val descriptorType: VkDescriptorType,
        val bufferHandle: Long,
        val offset: Long,
        val range: Long
    ) : DescriptorBinding

    data class StorageBuffer(
        override val binding: Int,
        override val arrayElement: Int,
        override val descriptorType: VkDescriptorType,
        val bufferHandle: Long,
        val offset: Long,
        val range: Long
    ) : DescriptorBinding

    /**
     * Only this variant holds a sampler, and that sampler may be null.
     */
    data class SampledTexture(
        override val binding: Int,
        override val arrayElement: Int,
        override val descriptorType: VkDescriptorType,
        val imageView: ImageView,
        val imageLayout: VkImageLayout,
        val sampler: SamplerState?
    ) : DescriptorBinding

    data class StorageImage(
        override val binding: Int,
        override val arrayElement: Int,
        override val descriptorType: VkDescriptorType,
        val imageView: ImageView,
        val imageLayout: VkImageLayout
    ) : DescriptorBinding
}
