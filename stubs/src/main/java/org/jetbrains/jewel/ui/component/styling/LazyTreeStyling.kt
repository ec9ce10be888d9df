// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: plain style holders.
package org.jetbrains.jewel.ui.component.styling

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.jetbrains.jewel.ui.icon.IconKey

/** Row colours of a list or tree; "active" means the list holds the focus. */
class SimpleListItemColors(
  val background: Color,
  val backgroundActive: Color,
  val backgroundSelected: Color,
  val backgroundSelectedActive: Color,
  val content: Color,
  val contentActive: Color,
  val contentSelected: Color,
  val contentSelectedActive: Color,
)

class SimpleListItemMetrics(
  val innerPadding: PaddingValues,
  val outerPadding: PaddingValues,
  val selectionBackgroundCornerSize: CornerSize,
)

/** A tree row: [indentSize] per level, then the chevron, [chevronContentGap] and the content. */
class LazyTreeMetrics(
  val indentSize: Dp,
  val elementMinHeight: Dp,
  val chevronContentGap: Dp,
  val simpleListItemMetrics: SimpleListItemMetrics,
)

class LazyTreeIcons(
  val chevronCollapsed: IconKey,
  val chevronExpanded: IconKey,
  val chevronSelectedCollapsed: IconKey,
  val chevronSelectedExpanded: IconKey,
) {
  fun chevron(isExpanded: Boolean, isSelected: Boolean): IconKey =
    when {
      isSelected && isExpanded -> chevronSelectedExpanded
      isSelected -> chevronSelectedCollapsed
      isExpanded -> chevronExpanded
      else -> chevronCollapsed
    }
}

class LazyTreeStyle(val colors: SimpleListItemColors, val metrics: LazyTreeMetrics, val icons: LazyTreeIcons)
