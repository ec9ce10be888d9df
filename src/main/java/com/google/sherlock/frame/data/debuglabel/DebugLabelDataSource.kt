package com.google.sherlock.frame.data.debuglabel

/**
 * Debug label related data source.
 *
 * Resembling `VK_EXT_debug_utils`, this provides debug label information for Vulkan API events,
 * given as the begin and end indices of each label.
 */
interface DebugLabelDataSource {
  /** Returns a list of debug labels across the entire frame. */
  fun getAll(): List<Label>

  /** Returns the debug labels for the container that begins at [containerBegin]. */
  operator fun get(containerBegin: Int): Labels

  /** Represents a debug label for Vulkan API events that are enclosed in the [begin, end] range. */
  data class Label(val begin: Int, val end: Int) {
    init {
      // Zero-length or reversed labels, where begin is not below end, throw
      // IllegalArgumentException.
      require(begin < end)
    }
  }

  /**
   * Wrapper for a sorted list of properly nested debug labels.
   *
   * Instances of this class must be sorted by [Label.begin], must have distinct [Label.begin]
   * values, must have distinct [Label.begin] and [Label.end] values, and must have valid nesting.
   */
  @JvmInline
  value class Labels private constructor(private val labels: List<Label>) : Iterable<Label> {
    override fun iterator(): Iterator<Label> {
      return labels.iterator()
    }

    /**
     * Finds the nearest [Label] that begins before [begin] and ends after [end], searching backwards
     * from [begin].
     */
    fun findEnclosing(begin: Int, end: Int): Label? {
      require(begin <= end)
      val i = labels.binarySearchBy(begin) { it.begin }
      // A miss gives -(insertion point) - 1, so startIndex is the first label whose begin is at
      // least begin.
      val startIndex = if (i >= 0) i else -i - 1
      for (j in startIndex - 1 downTo 0) {
        // Only labels beginning strictly before begin are scanned, nearest first. E.g.
        // [0,10],[2,5] with (3,4) returns [2,5].
        if (labels[j].end > end) return labels[j]
      }
      return null
    }

    companion object {
      /** A list that satisfies all constraints in [Labels]. */
      val EMPTY = Labels(emptyList())

      /** Create a new [Labels] instance that satisfies all constraints in [Labels]. */
      fun from(labels: List<Label>): Labels {
        // Sorting must come first; the checks below binary-search and scan by begin.
        val sortedLabels = labels.sortedBy { it.begin }
        require(hasUniqueBegins(sortedLabels))
        require(hasDistinctBeginAndEndEvents(sortedLabels))
        require(hasValidNesting(sortedLabels))
        return Labels(sortedLabels)
      }

      /** Returns whether [labels] does not have two labels with the same begin. */
      private fun hasUniqueBegins(labels: List<Label>): Boolean {
        return (1 until labels.size).all { labels[it - 1].begin < labels[it].begin }
      }

      /** Returns whether [labels] does not have two labels where one's end matches another's begin. */
      private fun hasDistinctBeginAndEndEvents(labels: List<Label>): Boolean {
        // Binary search on begins is valid only after the unique-begins check passes.
        return labels.none { label -> labels.binarySearchBy(label.end) { it.begin } >= 0 }
      }

      /** Returns whether [labels] has valid nesting. */
      private fun hasValidNesting(labels: List<Label>): Boolean {
        val openLabels = mutableListOf<Label>()
        for (label in labels) {
          // Closes labels ending before this one begins; equality is excluded by the distinct
          // begin/end check.
          while (openLabels.isNotEmpty() && openLabels.last().end < label.begin) {
            openLabels.removeAt(openLabels.lastIndex)
          }
          // Overlap without nesting, e.g. [0,5] then [3,8], is rejected.
          if (openLabels.isNotEmpty() && label.end > openLabels.last().end) return false
          openLabels.add(label)
        }
        return true
      }
    }
  }
}
