// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: plain style holders.
package org.jetbrains.jewel.ui.component.styling

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

/**
 * Holds plain Colors for the normal and disabled states only, where Jewel's ButtonColors holds
 * Brushes and also has hovered, pressed and focused variants.
 */
class ButtonColors(val background: Color, val backgroundDisabled: Color, val content: Color, val contentDisabled: Color, val border: Color)

class ButtonMetrics(val cornerSize: Dp, val padding: PaddingValues, val minSize: DpSize, val borderWidth: Dp)

class ButtonStyle(val colors: ButtonColors, val metrics: ButtonMetrics)
