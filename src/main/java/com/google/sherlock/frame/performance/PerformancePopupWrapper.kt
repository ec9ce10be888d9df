/*
 * Draws a red-tinted error banner and places it above caller content when no device is connected.
 * ErrorBanner shows an error icon, a selectable bold title, an optional "Learn more" link that
 * opens in the system browser, and a selectable message below. PerformancePopupWrapper passes the
 * status text as the title and the connect-device text, with a period added, as the message. The
 * content is drawn in every status, with or without the banner.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.intellij.ide.BrowserUtil

import org.jetbrains.jewel.foundation.Stroke
import org.jetbrains.jewel.foundation.modifier.border
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Fixed target for the banner's "Learn more" link set by PerformancePopupWrapper.
 */
private const val LEARN_MORE_TARGET_URL = "https://developer.android.com/studio/intro"

/** Displays an error banner */
@Composable
fun ErrorBanner(title: String, message: String, learnMoreUrl: String? = null) {
  // The border and the fill use the same theme error color, at alpha 0.5 and 0.3, so the fill is
  // fainter than the 1dp inside-aligned edge.
  Box(
    modifier =
      Modifier.fillMaxWidth()
        .border(
          Stroke.Alignment.Inside,
          1.dp,
          JewelTheme.globalColors.outlines.error.copy(alpha = 0.5f),
        )
        .background(JewelTheme.globalColors.outlines.error.copy(alpha = 0.3f))
        .padding(12.dp),
    contentAlignment = Alignment.TopStart,
  ) {
    Row(verticalAlignment = Alignment.Top) {
      // Offsets the icon 2dp down and leaves 12dp between it and the text column.
      Icon(
        AllIconsKeys.General.Error,
        contentDescription = "Error",
        modifier = Modifier.padding(top = 2.dp, end = 12.dp),
      )
      // weight(1f) gives this column all the width the icon leaves, so the SpaceBetween row can
      // push the link to the right edge.
      Column(modifier = Modifier.weight(1f)) {
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.Top,
        ) {
          SelectionContainer {
            Text(text = title, fontSize = 14.sp, fontWeight = FontWeight.Bold)
          }

          // With a null URL the title row holds only the title.
          if (learnMoreUrl != null) {
            Row(
              modifier = Modifier.clickable { BrowserUtil.browse(learnMoreUrl) },
              verticalAlignment = Alignment.CenterVertically,
            ) {
              Text(
                "Learn more",
                color = JewelTheme.globalColors.text.info,
                fontSize = 13.sp,
                textDecoration = TextDecoration.Underline,
              )
              Icon(
                AllIconsKeys.Ide.External_link_arrow,
                contentDescription = "Open link",
                modifier = Modifier.padding(start = 4.dp),
              )
            }
          }
        }

        SelectionContainer {
          Text(
            text = message,
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 13.sp,
            color = JewelTheme.globalColors.text.normal,
          )
        }
      }
    }
  }
}

@Composable
fun PerformancePopupWrapper(
  status: DeviceStatus,
  statusText: String,
  connectDeviceText: String,
  content: @Composable () -> Unit,
) {
  Column {
    if (status !is DeviceStatus.DeviceConnected) {
      // The period is added here, so "Connect a device" shows as "Connect a device.".
      ErrorBanner(statusText, "$connectDeviceText.", LEARN_MORE_TARGET_URL)
    }
    content()
  }
}
