/*
 * Shows a screenshot bitmap in a popup and draws it centered with padding. The popup's preferred
 * size is computed while the superclass is constructed, from the project window's frame, scaling
 * the image uniformly to fit inside the frame minus a margin without enlarging it.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.android.tools.sherlock.common.system.common.composables.ComposePopup
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import java.awt.Dimension

class ScreenshotPopup(
  project: Project,
  private val bitmap: ImageBitmap,
) : ComposePopup(
  project,
  "Screenshot",
  false,
  "Close",
  null,
  false,
  run {
    val projectFrame = WindowManager.getInstance()
      .getFrame(project)

    // Leave room for the popup borders and decorations
    val size = calculatePreferredSize(
      bitmap.width,
      bitmap.height,
      projectFrame!!.width - 40,
      projectFrame.height - 100,
    )

    return@run size
  },
) {

  @Composable
  override fun Content() {
    Box(modifier = Modifier.padding(8.dp), contentAlignment = Alignment.Center) {
      Image(
        bitmap = bitmap,
        contentDescription = "Screenshot",
        modifier = Modifier.fillMaxSize(),
      )
    }
  }

  companion object {
    internal fun calculatePreferredSize(
      imageWidth: Int,
      imageHeight: Int,
      screenWidth: Int,
      screenHeight: Int,
    ): Dimension {
      val widthScale = screenWidth.toFloat() / imageWidth
      val heightScale = screenHeight.toFloat() / imageHeight

      // Taking the smallest scale keeps the aspect ratio and fits both sides. A 2000x1000 image in
      // a 1000x800 bound gives 0.5 and 0.8, so 0.5 wins and yields 1000x500. A 400x300 image in
      // the same bound stays at scale 1.
      val scale = minOf(
        widthScale,
        heightScale,
        1.0f,
      ) // Ensure we don't scale up beyond original size

      // Conversion to Int truncates, so each side can end up a pixel under the exact scaled size.
      return Dimension(
        (imageWidth * scale).toInt(),
        (imageHeight * scale).toInt(),
      )
    }
  }
}
