// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.foundation

object Stroke {
  enum class Alignment { Inside, Center, Outside }
}
