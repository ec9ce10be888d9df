package com.google.sherlock.frame.data.geometry

/**
 * Represents a collection of vertex buffer bindings.
 *
 * This class encapsulates a list of [Binding] objects. Each [Binding] object contains a [Buffer] (a
 * handle and a size) and an offset, which represents a specific vertex buffer state. This class
 * serves as a container to manage multiple bindings that can be stored or processed together.
 *
 * @property bindings The list of vertex buffer bindings.
 */
public data class VertexBindings(
    public val bindings: List<Binding>,
) {
    /**
     * Represents a single vertex buffer binding.
     *
     * @property buffer The associated buffer.
     * @property offset The offset within the buffer where the binding starts.
     */
    public data class Binding(val buffer: Buffer, val offset: Long)
}
