// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a build number such as `IC-252.1.1`.
package com.intellij.openapi.util

class BuildNumber(val productCode: String, vararg components: Int) : Comparable<BuildNumber> {
  val components: IntArray = components.copyOf()

  /** The first component (252 for 252.1.1). */
  val baselineVersion: Int
    get() = components.firstOrNull() ?: 0

  fun asString(): String = if (productCode.isEmpty()) asStringWithoutProductCode() else "$productCode-${asStringWithoutProductCode()}"

  fun asStringWithoutProductCode(): String = components.joinToString(".")

  /** Component by component; a missing component counts as 0. */
  override fun compareTo(other: BuildNumber): Int {
    for (i in 0 until maxOf(components.size, other.components.size)) {
      val c = components.getOrElse(i) { 0 }.compareTo(other.components.getOrElse(i) { 0 })
      if (c != 0) return c
    }
    // 252.1 ties 252.1.0 here, while the platform ranks the longer build number higher.
    return 0
  }

  override fun equals(other: Any?) = other is BuildNumber && productCode == other.productCode && components.contentEquals(other.components)

  override fun hashCode() = asString().hashCode()

  override fun toString() = asString()

  companion object {
    /** Parses `IC-252.1.1` or `252.1.1`; null when a component is not a number. */
    @JvmStatic
    fun fromString(version: String): BuildNumber? {
      val code = version.substringBefore('-', "")
      // SNAPSHOT or * makes this stub return null, while the platform reads either as a top value.
      val numbers = version.substringAfter('-').split('.').map { it.toIntOrNull() ?: return null }
      return BuildNumber(code, *numbers.toIntArray())
    }
  }
}
