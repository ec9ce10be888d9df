package com.google.sherlock.frame.performance

import kotlinx.coroutines.CoroutineScope

/** Wraps [block] as a block that runs in a [CoroutineScope]. */
internal fun runTimeboxedSafelyBlock(block: suspend () -> Unit): suspend CoroutineScope.() -> Unit = {
  block()
}
