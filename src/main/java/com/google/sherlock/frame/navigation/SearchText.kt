package com.google.sherlock.frame.navigation

/**
 * A wrapper for command search, guarding against invalid search strings.
 */
class SearchText(pattern: String, minLength: Int) {
  /**
   * Checks whether [text] contains `pattern`, ignoring case. If search requirements aren't met,
   * always returns false.
   */
  fun isMatch(text: String): Boolean = validPattern && text.contains(pattern, ignoreCase = true)

  /**
   * A minLength of 0 makes validPattern false, so the empty search never matches anything.
   */
  companion object {
    /** An empty search. */
    val empty = SearchText("", 0)
  }

  // Private properties
  private val validPattern: Boolean =
    pattern.trim().isNotBlank() && minLength > 0 && pattern.trim().length >= minLength

  /**
   * The pattern is trimmed, so surrounding whitespace never affects matching.
   */
  private val pattern: String = pattern.trim()
}
