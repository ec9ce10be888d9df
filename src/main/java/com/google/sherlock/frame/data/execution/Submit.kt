/*
 * Execution path that ends at a queue submit, paired with its present.
 */
package com.google.sherlock.frame.data.execution

data class Submit(
  override val vkQueuePresent: Int,
  val vkQueueSubmit: Int,
) : ExecutionPath
