// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the shared scheduler.
package com.intellij.concurrency

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object JobScheduler {
  /**
   * Tasks run on this thread itself, whereas IntelliJ's scheduler hands each one to a thread pool.
   */
  private val scheduler: ScheduledExecutorService =
    Executors.newSingleThreadScheduledExecutor { runnable -> Thread(runnable, "JobScheduler").apply { isDaemon = true } }

  /** One daemon thread; tasks must be short. */
  @JvmStatic fun getScheduler(): ScheduledExecutorService = scheduler
}
