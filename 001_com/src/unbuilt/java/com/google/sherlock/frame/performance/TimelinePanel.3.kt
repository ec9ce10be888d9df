package com.google.sherlock.frame.performance

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.PopupMenu
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
private fun ToolbarBox(
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  Box(
    modifier =
      modifier
        .fillMaxHeight()
        .border(width = 1.dp, color = JewelTheme.globalColors.borders.normal),
    contentAlignment = Alignment.CenterStart,
  ) {
    content()
  }
}

@Composable
private fun TaskOverflowButton(
  onShowDetails: () -> Unit,
  onEndAllTasks: () -> Unit,
  isCollecting: Boolean,
) {
  val expanded = remember { mutableStateOf(false) }
  // Box anchoring the popup to the overflow button.
  Box(contentAlignment = Alignment.TopStart) {
    IconButton(
      modifier = Modifier.padding(horizontal = 4.dp),
      onClick = { expanded.value = true },
    ) {
      Icon(key = AllIconsKeys.General.InspectionsEye, contentDescription = "More options")
    }
    if (expanded.value) {
      // Places the popup to the right of the anchor, vertically centered on it.
      val positioner =
        remember {
          object : PopupPositionProvider {
            override fun calculatePosition(
              anchorBounds: IntRect,
              windowSize: IntSize,
              layoutDirection: LayoutDirection,
              popupContentSize: IntSize,
            ): IntOffset {
              // The right edge is used in both layout directions, and the result is not clamped to
              // windowSize.
              val alignToXPosition = anchorBounds.right
              // Integer division, so odd differences round toward zero. Anchor top 100 and height
              // 20 with a 60-high popup gives 100 + (20 - 60) / 2 = 80, so a taller popup starts
              // above the anchor.
              val alignToYPosition =
                anchorBounds.top + (anchorBounds.height - popupContentSize.height) / 2
              return IntOffset(alignToXPosition, alignToYPosition)
            }
          }
        }

      PopupMenu(
        onDismissRequest = {
          expanded.value = false
          true
        },
        positionProvider = positioner,
        properties = PopupProperties(focusable = true),
      ) {
        // Both items stay disabled unless collecting, though the menu itself still opens.
        selectableItem(
          selected = false,
          enabled = isCollecting,
          onClick = {
            expanded.value = false
            onShowDetails()
          },
        ) {
          Text("Show details")
        }

        selectableItem(
          selected = false,
          enabled = isCollecting,
          onClick = {
            expanded.value = false
            onEndAllTasks()
          },
        ) {
          Text("End all tasks")
        }
      }
    }
  }
}
