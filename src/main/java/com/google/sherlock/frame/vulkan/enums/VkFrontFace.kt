/*
 * Lists the two front-face orientations: counter-clockwise with code 0 and clockwise with code 1.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Front-facing triangle orientation.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkFrontFace(val value: Int) {
  VK_FRONT_FACE_COUNTER_CLOCKWISE(0),
  VK_FRONT_FACE_CLOCKWISE(1)
}
