// Stand-in for Guava (com.google.common), the maker's package: the called members only.
package com.google.common.base

object Strings {
  /** Null for an empty string, else the string. */
  @JvmStatic fun emptyToNull(string: String?): String? = string?.ifEmpty { null }
}
