/*
 * Orders indexed scissors ascending by slot through compareValues, so sorting puts lower slots
 * first and equal slots compare as zero.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.frame.data.draw.DynamicState

class DynamicStateIndexedScissorComparator : Comparator<DynamicState.IndexedScissor> {
  override fun compare(
    first: DynamicState.IndexedScissor,
    second: DynamicState.IndexedScissor
  ): Int = compareValues(first.slot, second.slot)
}
