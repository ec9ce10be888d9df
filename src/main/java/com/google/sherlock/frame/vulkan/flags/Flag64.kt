/*
 * Gives 64-bit flag enums a common Long bit value for Flags64 masks.
 */
package com.google.sherlock.frame.vulkan.flags

/**
 * A single 64-bit Vulkan flag bit (the `*FlagBits2` kind) that [Flags64] masks are built from.
 */
interface Flag64 {
  val value: Long
}
