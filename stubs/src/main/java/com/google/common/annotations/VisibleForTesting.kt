// Stand-in for Guava's com.google.common.annotations, the maker's package: the called members only.
package com.google.common.annotations

/** Marks a member whose visibility is wider than its use, for tests. */
@Retention(AnnotationRetention.BINARY)
annotation class VisibleForTesting
