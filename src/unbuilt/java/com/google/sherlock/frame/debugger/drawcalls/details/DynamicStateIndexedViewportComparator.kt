/*
 * Orders indexed viewports ascending by slot through compareValues; for example, slots 2 and 0
 * sort as 0 then 2, and equal slots give zero.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.frame.data.draw.DynamicState

class DynamicStateIndexedViewportComparator : Comparator<DynamicState.IndexedViewport> {
  override fun compare(
    first: DynamicState.IndexedViewport,
    second: DynamicState.IndexedViewport
  ): Int = compareValues(first.slot, second.slot)
}
