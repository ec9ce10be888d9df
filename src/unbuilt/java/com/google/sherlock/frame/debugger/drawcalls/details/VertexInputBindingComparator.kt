/*
 * Orders vertex input bindings ascending by their binding number, so sorting places binding 0
 * before binding 1.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.frame.data.geometry.VertexBindings

class VertexInputBindingComparator : Comparator<VertexBindings.Binding> {
  override fun compare(first: VertexBindings.Binding, second: VertexBindings.Binding): Int =
    compareValues(first.binding, second.binding)
}
