package com.google.sherlock.frame.vulkan.enums

enum class VkBool32 {
  VK_FALSE,
  VK_TRUE;

  /**
   * Identity check is enough because enum constants are singletons, so only VK_TRUE yields true.
   */
  fun toBoolean(): Boolean = this === VK_TRUE

  companion object {
    /** Any nonzero value is VK_TRUE, as in SqlEnums.toVkBool32. */
    fun from(value: Int): VkBool32 = if (value != 0) VK_TRUE else VK_FALSE
  }
}
