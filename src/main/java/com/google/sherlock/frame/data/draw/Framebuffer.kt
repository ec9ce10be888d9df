package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.resources.ImageView

/**
 * A data class representing a framebuffer.
 */
data class Framebuffer(
    val handle: Long,
    val width: Int,
    val height: Int,
    val layers: Int,
    val images: List<ImageView>,
)
