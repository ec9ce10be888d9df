package com.google.sherlock.frame.data.execution

/**
 * Tells [LabelNester] where a child of type [T] sits among the api events of its parent and how to
 * wrap children into a debug label of the same level.
 */
internal interface ChildAdapter<T> {
  /** The api event at which [child] starts. */
  fun startEvent(child: T): Int

  /** The api event at which [child] ends; a child on one event starts and ends there. */
  fun endEvent(child: T): Int

  /** Orders children that start on the same event; 0 where a level has no such children. */
  fun executionOrder(child: T): Int = 0

  /** Creates a debug label child spanning the two events and holding [children]. */
  fun createLabel(vkCmdBeginDebugUtilsLabelEXT: Int, vkCmdEndDebugUtilsLabelEXT: Int, children: List<T>): T
}
