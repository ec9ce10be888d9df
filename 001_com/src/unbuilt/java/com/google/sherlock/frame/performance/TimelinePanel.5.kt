package com.google.sherlock.frame.performance

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.Locale
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text

@Composable
private fun ScreenshotThumbnail(project: Project, imageBitmap: ImageBitmap?) {
  Box(
    modifier = Modifier
      .height(40.dp)
      .width(70.dp),
    contentAlignment = Alignment.Center
  ) {
    // Without a bitmap, a filled placeholder takes the same 70x40 dp slot and is not clickable.
    if (imageBitmap != null) {
      // Crop fills the whole thumbnail and trims the overflow instead of letterboxing.
      Image(
        bitmap = imageBitmap,
        contentDescription = "Screenshot",
        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable {
          ScreenshotPopup(project, imageBitmap).show()
        },
        contentScale = ContentScale.Crop
      )
    } else {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(JewelTheme.globalColors.borders.disabled)
      )
    }
  }
}

// Larger values are shown with fewer decimal places.
private fun formatValue(valueMs: Double): String {
  // Each order of magnitude drops one decimal place: 3.14159 gives "3.142", 16.667 gives "16.67"
  // and 123.45 gives "123.5".
  return if (valueMs < 10.0) {
    // Locale.US keeps the decimal separator a period whatever the default locale is.
    String.format(Locale.US, "%.3f", valueMs)
  } else if (valueMs < 100.0) {
    String.format(Locale.US, "%.2f", valueMs)
  } else if (valueMs < 1000.0) {
    String.format(Locale.US, "%.1f", valueMs)
  } else {
    // toInt() truncates rather than rounds, so 1234.9 prints as "1234".
    valueMs.toInt().toString()
  }
}

private fun formatDuration(averageNs: Double?, marginOfErrorNs: Double?): String {
  // A missing average prints "---"; a missing margin prints the average alone, as in "16.67 ms".
  if (averageNs == null) return "---"
  // Dividing by 1_000_000 converts nanoseconds to milliseconds, so 16_666_667 ns becomes 16.666667
  // ms and prints as "16.67".
  val avgMs = averageNs / 1_000_000.0
  val avgStr = formatValue(avgMs)
  return if (marginOfErrorNs != null) {
    val moeMs = marginOfErrorNs / 1_000_000.0
    val moeStr = formatValue(moeMs)
    String.format(Locale.US, "%s ms ± %s ms", avgStr, moeStr)
  } else {
    String.format(Locale.US, "%s ms", avgStr)
  }
}

/**
 * These helpers return State.value, so calling one during composition subscribes the caller to
 * later changes of that state.
 */
private fun isRenderDocExportActive(isRenderDocExportActiveDelegate: State<Boolean>): Boolean = isRenderDocExportActiveDelegate.value

private fun timelinePerfettoFile(timelinePerfettoFileDelegate: State<VirtualFile?>): VirtualFile? = timelinePerfettoFileDelegate.value

private fun timelineSequentialPerfettoFile(timelineSequentialPerfettoFileDelegate: State<VirtualFile?>): VirtualFile? = timelineSequentialPerfettoFileDelegate.value

private fun sequentialChecked(sequentialCheckedDelegate: State<Boolean>): Boolean = sequentialCheckedDelegate.value

private fun deviceStatus(deviceStatusDelegate: State<DeviceStatus>): DeviceStatus = deviceStatusDelegate.value

private fun deviceStatusText(deviceStatusTextDelegate: State<String>): String = deviceStatusTextDelegate.value

private fun combinedTasksStatus(combinedTasksStatusDelegate: State<CombinedTasksStatus>): CombinedTasksStatus = combinedTasksStatusDelegate.value

private fun frameTimingStatsValue(
  frameTimingStatsValueDelegate: State<FrameTimingStatisticsProcessor.Result?>): FrameTimingStatisticsProcessor.Result? = frameTimingStatsValueDelegate.value

private fun screenshotImage(screenshotImageDelegate: State<ImageBitmap?>): ImageBitmap? = screenshotImageDelegate.value

private fun isCollecting(isCollectingDelegate: State<Boolean>): Boolean = isCollectingDelegate.value

private fun taskBoxIsCollecting(isCollectingDelegate: State<Boolean>): Boolean = isCollectingDelegate.value

private fun taskOverflowExpanded(expandedDelegate: MutableState<Boolean>): Boolean = expandedDelegate.value

private fun setTaskOverflowExpanded(expandedDelegate: MutableState<Boolean>, value: Boolean) {
  expandedDelegate.value = value
}

@Composable
private fun TooltipText(tooltipText: String) {
  Text(tooltipText)
}
