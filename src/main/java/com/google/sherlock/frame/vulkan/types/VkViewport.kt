/*
 * Immutable viewport rectangle plus its depth range, held as floats and compared by value.
 */
package com.google.sherlock.frame.vulkan.types

data class VkViewport(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val minDepth: Float,
    val maxDepth: Float,
) {}
