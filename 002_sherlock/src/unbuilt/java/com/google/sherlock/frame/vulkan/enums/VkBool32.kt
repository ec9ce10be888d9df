package com.google.sherlock.frame.vulkan.enums

enum class VkBool32 {
  VK_FALSE,
  VK_TRUE;

  /**
   * Identity check is enough because enum constants are singletons, so only VK_TRUE yields true.
   */
  fun toBoolean(): Boolean = this === VK_TRUE
}
