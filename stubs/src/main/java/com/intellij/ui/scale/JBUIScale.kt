// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: UI scaling.
package com.intellij.ui.scale

import java.awt.GraphicsConfiguration

object JBUIScale {
  /** The system's scale of [gc] (1 without one). */
  @JvmStatic fun sysScale(gc: GraphicsConfiguration?): Float = gc?.defaultTransform?.scaleX?.toFloat() ?: 1f
}
