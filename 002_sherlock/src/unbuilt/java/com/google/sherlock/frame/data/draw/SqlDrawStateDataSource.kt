package com.google.sherlock.frame.data.draw

/**
 * VkDrawIndirectCommand: four 32-bit fields, 16 bytes.
 */
private const val VK_DRAW_INDIRECT_COMMAND_SIZE = 16

/**
 * VkDrawIndexedIndirectCommand: five 32-bit fields, 20 bytes.
 */
private const val VK_DRAW_INDEXED_INDIRECT_COMMAND_SIZE = 20
