// Stand-in for Jewel (org.jetbrains.jewel), which is not served here.
package org.jetbrains.jewel.ui

enum class Orientation {
  Horizontal,
  Vertical,
}
