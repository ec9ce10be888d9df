/*
 * The toolbar's three levels, declared from the full toolbar to the most reduced one.
 */
package com.google.sherlock.frame.performance

/** How much the timeline toolbar leaves out to fit its width. */
enum class CompactMode {
  NONE,
  COMPACT,
  EXTRA_COMPACT,
}
