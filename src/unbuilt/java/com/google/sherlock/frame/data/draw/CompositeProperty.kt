/*
 * Collects name/value pairs in insertion order; a name may be added alone, with a null value.
 */
package com.google.sherlock.frame.data.draw

@RenderDocReportDslMarker
class CompositeProperty {
  internal val parts = mutableListOf<Pair<String, String?>>()

  fun property(name: String) {
    parts.add(name to null)
  }

  fun property(
    name: String,
    value: String,
  ) {
    parts.add(name to value)
  }
}
