// Stand-in for the Android SDK library (com.android.sdklib), the maker's package: the called members only.
package com.android.sdklib

/** An Android API level: the major version with its minor version (0 for plain levels such as 34). */
data class AndroidApiLevel(val majorVersion: Int, val minorVersion: Int = 0) : Comparable<AndroidApiLevel> {
  override fun compareTo(other: AndroidApiLevel): Int =
    compareValuesBy(this, other, AndroidApiLevel::majorVersion, AndroidApiLevel::minorVersion)

  /** "34" for a plain level, "36.1" with a minor version. */
  override fun toString(): String = if (minorVersion == 0) "$majorVersion" else "$majorVersion.$minorVersion"
}
