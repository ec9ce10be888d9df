/*
 * Lists attachment load operations with their integer codes; value keeps the numeric code, and the
 * entry name gives the readable form.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Load operation of a render pass attachment.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkAttachmentLoadOp(val value: Int) {
  VK_ATTACHMENT_LOAD_OP_LOAD(0),
  VK_ATTACHMENT_LOAD_OP_CLEAR(1),
  VK_ATTACHMENT_LOAD_OP_DONT_CARE(2),
  VK_ATTACHMENT_LOAD_OP_NONE(1000400000)
}
