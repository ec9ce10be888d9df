package com.google.sherlock.frame.performance

/** How a profiling task treats the result files it cached before. */
enum class ExecutionStrategy {
  /** Only fresh cached results are used; a missing or stale one is a cache miss and nothing is recomputed. */
  CACHE_ONLY,

  /** Fresh cached results are used; what is missing or stale is recomputed, replaying on the device if need be. */
  USE_CACHE_IF_AVAILABLE,

  /** The task's cached results are deleted first, so everything is recomputed. */
  DELETE_CACHE,
}
