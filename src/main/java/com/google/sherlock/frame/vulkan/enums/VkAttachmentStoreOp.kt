/*
 * Lists attachment store operations, each pairing its readable name with the integer code in
 * value.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Store operation of a render pass attachment.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkAttachmentStoreOp(val value: Int) {
  VK_ATTACHMENT_STORE_OP_STORE(0),
  VK_ATTACHMENT_STORE_OP_DONT_CARE(1),
  VK_ATTACHMENT_STORE_OP_NONE(1000301000)
}
