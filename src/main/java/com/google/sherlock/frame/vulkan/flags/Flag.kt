/*
 * Gives flag enums a common integer bit value that Flags masks combine.
 */
package com.google.sherlock.frame.vulkan.flags

/**
 * A single Vulkan flag bit (or a named combination of bits) that [Flags] masks are built from.
 */
interface Flag {
  val value: Int
}
