// Stand-in for JetBrains' annotations (org.jetbrains.annotations) as the IDE platform ships them; the
// annotations 13.0 on the class path lack this one.
package org.jetbrains.annotations

/** Marks a declaration that is more visible than it needs to be, so tests can reach it. */
@Retention(AnnotationRetention.BINARY)
annotation class VisibleForTesting
