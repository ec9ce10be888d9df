// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
// Icons are loaded from the class path: an IDE icon key `dir/name.svg` is the placeholder PNG
// `jewel-icons/dir/name.png` (the IDE's art is not served); any other path is loaded as it is
// (PNG, JPEG or SVG). A missing icon draws as a grey square.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icon.IntelliJIconKey
import org.jetbrains.jewel.ui.painter.PainterHint

/** Shows the icon named by [key], 16 dp unless [modifier] sizes it; [tint] recolours it. */
@Composable
fun Icon(
  key: IconKey,
  contentDescription: String?,
  modifier: Modifier = Modifier,
  iconClass: Class<*> = key.iconClass,
  tint: Color = Color.Unspecified,
  vararg hints: PainterHint,
) {
  val density = LocalDensity.current
  // The hints are ignored in this stub, unlike Jewel, which passes them to its painter provider,
  // where they can change the image that is loaded.
  val painter = remember(key, iconClass, density) { IconPainters.load(key, iconClass, density) }
  Icon(painter, contentDescription, modifier, tint)
}

@Composable
fun Icon(painter: Painter, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
  Image(
    painter = painter,
    contentDescription = contentDescription,
    modifier = modifier.then(Modifier.size(16.dp)),
    colorFilter = if (tint == Color.Unspecified) null else ColorFilter.tint(tint),
  )
}

/** The painter of [key], loaded once per path. */
internal object IconPainters {
  private val bitmaps = ConcurrentHashMap<String, Any>()
  private val missing = Any()

  fun load(key: IconKey, iconClass: Class<*>, density: Density): Painter {
    val path = key.path(isNewUi = false).removePrefix("/")
    val candidates =
      if (key is IntelliJIconKey) listOf("jewel-icons/" + path.substringBeforeLast('.') + ".png", path) else listOf(path)
    val loader = iconClass.classLoader ?: IconPainters::class.java.classLoader
    for (candidate in candidates) {
      if (candidate.endsWith(".svg", ignoreCase = true)) {
        val stream = loader.getResourceAsStream(candidate) ?: continue
        return stream.use { loadSvgPainter(it, density) }
      }
      val bitmap =
        bitmaps.getOrPut(candidate) {
          loader.getResourceAsStream(candidate)?.use { stream ->
            org.jetbrains.skia.Image.makeFromEncoded(stream.readBytes()).toComposeImageBitmap()
          } ?: missing
        }
      if (bitmap !== missing) return BitmapPainter(bitmap as androidx.compose.ui.graphics.ImageBitmap)
    }
    return ColorPainter(Color(0xFF9E9E9E))
  }
}
