/*
 * Stores a render stage selection as its type plus its rank among stages of that type, so it can
 * be serialized and mapped back to a list position; fromIndex and indexOf invert each other given
 * the same list and typeSelector.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.RenderStageType
import kotlinx.serialization.Serializable

@Serializable
data class SelectedRenderStage(val type: RenderStageType, val index: Int) {

  companion object {
    fun <T> fromIndex(
      list: List<T>,
      index: Int,
      typeSelector: (T) -> RenderStageType,
    ): SelectedRenderStage? {
      if (index < 0 || index >= list.size) return null

      val type = typeSelector(list[index])
      // With types [A, B, A] and index 2, the type is A and one earlier A precedes it, giving (A,
      // 1).
      val typeIndex = list.take(index).count { typeSelector(it) == type }

      return SelectedRenderStage(type, typeIndex)
    }

    fun <T> indexOf(
      list: List<T>,
      selected: SelectedRenderStage?,
      typeSelector: (T) -> RenderStageType,
    ): Int {
      if (selected == null) return -1

      var count = 0
      list.forEachIndexed { index, item ->
        if (typeSelector(item) == selected.type) {
          if (count == selected.index) return index
          count++
        }
      }
      // Reached when the list holds fewer stages of that type than the stored rank needs.
      return -1
    }
  }
}
