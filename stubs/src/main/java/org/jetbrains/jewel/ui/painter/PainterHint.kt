// Stand-in for Jewel (org.jetbrains.jewel), which is not served here.
package org.jetbrains.jewel.ui.painter

/** A hint for loading an icon (size, theme, state); the stand-in's placeholder icons ignore hints. */
interface PainterHint
