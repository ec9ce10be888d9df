/*
 * Serves a fixed, in-memory set of render pass summaries. The list is built once, when the
 * companion object is initialized, using the imageView helper, and getAll returns it on every
 * call. The first pass has a color attachment that is loaded and stored, plus a depth-stencil
 * attachment that is cleared and not kept. The second pass has one color attachment whose prior
 * contents are not needed but whose results are stored.
 */
package com.google.sherlock.frame.data.renderpass

import com.google.sherlock.frame.resources.ComponentMapping
import com.google.sherlock.frame.resources.Image
import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.resources.SubresourceRange
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkComponentSwizzle
import com.google.sherlock.frame.vulkan.enums.VkFormat

class StubRenderPassDataSource : RenderPassDataSource {
    /**
     * Every call returns the same list instance, typed as a read-only List.
     */
    override suspend fun getAll() = STUB_RENDER_PASSES

    /**
     * Private, so the stub data and its helper are reachable only from this class.
     */
    private companion object {
        /**
         * These match the Vulkan color and depth image aspect bits and end up in
         * SubresourceRange.aspectMask.
         */
        const val COLOR_ASPECT = 0x1
        const val DEPTH_ASPECT = 0x2

        /**
         * Every view and image handle here is distinct, so no two attachments share a view or an
         * image.
         */
        val STUB_RENDER_PASSES: List<RenderPassSummary> = listOf(
            RenderPassSummary(
                handle = 0x321,
                attachments = listOf(
                    AttachmentSummary(
                        loadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_LOAD,
                        imageView = imageView(0x3b7, 0x3c1, VkFormat.VK_FORMAT_R8G8B8A8_SRGB, COLOR_ASPECT),
                        storeOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_STORE
                    ),
                    AttachmentSummary(
                        loadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_CLEAR,
                        imageView = imageView(0x3b8, 0x3c2, VkFormat.VK_FORMAT_D24_UNORM_S8_UINT, DEPTH_ASPECT),
                        storeOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_DONT_CARE
                    )
                )
            ),
            RenderPassSummary(
                handle = 0x322,
                attachments = listOf(
                    AttachmentSummary(
                        loadOp = VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_DONT_CARE,
                        imageView = imageView(0x3b9, 0x3c3, VkFormat.VK_FORMAT_R8G8B8A8_SRGB, COLOR_ASPECT),
                        storeOp = VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_STORE
                    )
                )
            )
        )

        /**
         * Only the two handles, the format and the aspect mask vary between views; every other
         * field is fixed.
         */
        fun imageView(
            handle: Long,
            imageHandle: Long,
            format: VkFormat,
            aspectMask: Int
        ): ImageView {
            // Covers only the image's single mip level and one array layer starting at zero, with
            // identity swizzle on all four channels, so the image is presented as is.
            return ImageView(
                handle = handle,
                image = Image(
                    handle = imageHandle,
                    width = 1080,
                    height = 2400,
                    mipLevels = 1
                ),
                viewType = 1,
                format = format,
                components = ComponentMapping(
                    r = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                    g = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                    b = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY,
                    a = VkComponentSwizzle.VK_COMPONENT_SWIZZLE_IDENTITY
                ),
                subresourceRange = SubresourceRange(
                    aspectMask = aspectMask,
                    baseMipLevel = 0,
                    levelCount = 1,
                    baseArrayLayer = 0,
                    layerCount = 1
                )
            )
        }
    }
}
