// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.util.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/** Waits for the process without holding the caller's thread; returns its exit code. */
suspend fun Process.awaitExit(): Int = runInterruptible(Dispatchers.IO) { waitFor() }
