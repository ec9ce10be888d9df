/*
 * The smallest ExecutionPath, holding only the vkQueuePresent value that the interface requires.
 */
package com.google.sherlock.frame.data.execution

data class Present(
    override val vkQueuePresent: Int,
) : ExecutionPath
