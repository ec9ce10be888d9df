package com.google.sherlock.frame.data.execution

import com.google.sherlock.frame.data.debuglabel.DebugLabelDataSource.Label
import com.google.sherlock.frame.data.debuglabel.DebugLabelDataSource.Labels

/**
 * Nests a list of items inside of debug labels.
 *
 * Labels and items on the same level are sorted by start event, then by execution order.
 */
internal class LabelNester<T>
private constructor(
  labels: Labels,
  items: List<T>,
  private val adapter: ChildAdapter<T>,
) {
  /**
   * Labels are consumed front to back across the whole recursion, so each one is placed exactly
   * once. This relies on begin order.
   */
  private val remainingLabels = ArrayDeque(labels.toList())
  private val itemsByParent =
    items.groupBy { item ->
      labels.findEnclosing(adapter.startEvent(item), adapter.endEvent(item))
    }

  private fun buildChildren(parent: Label? = null): List<T> {
    val labels = buildList {
      // Because labels are in begin order, the first one the parent does not enclose ends this
      // level. At top level all remaining labels are taken.
      while (
        remainingLabels.isNotEmpty() &&
          (parent == null || encloses(parent, remainingLabels.first()))
      ) {
        val child = remainingLabels.removeFirst()
        add(
          adapter.createLabel(
            vkCmdBeginDebugUtilsLabelEXT = child.begin,
            vkCmdEndDebugUtilsLabelEXT = child.end,
            children = buildChildren(child),
          )
        )
      }
    }

    val items = itemsByParent[parent] ?: emptyList()
    // For example, a label starting at event 5 sorts before an item starting at event 7.
    return (labels + items).sortedWith(compareBy(adapter::startEvent, adapter::executionOrder))
  }

  // Whether [other] begins after [outer] begins and ends no later than [outer] ends.
  private fun encloses(outer: Label, other: Label): Boolean {
    // The begin check is strict, so a label never encloses itself, while end events may coincide.
    return outer.begin < other.begin && other.end <= outer.end
  }

  companion object {
    /**
     * Nest items into labels and return the resulting list.
     *
     * @param labels This list must be sorted by [Label.begin].
     */
    fun <T> buildChildren(labels: Labels, items: List<T>, adapter: ChildAdapter<T>): List<T> {
      return LabelNester(labels, items, adapter).buildChildren()
    }
  }
}
