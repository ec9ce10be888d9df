package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey

// Toolbar text and status icon composables. The status icon variants lay out a small icon
// beside a line of text.
@Composable
private fun ToolbarText(
  text: String,
  modifier: Modifier = Modifier,
  fontWeight: FontWeight? = null,
  fontSize: TextUnit = TextUnit.Unspecified,
  color: Color = Color.Unspecified,
) {
  // Kept to one line and cut with an ellipsis, so long text never grows the row's height.
  Text(
    text = text,
    modifier = modifier,
    fontSize = fontSize,
    color = color,
    fontWeight = fontWeight,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
  )
}

@Composable
private fun ToolbarStatusIcon(key: IconKey, contentDescription: String, text: String) {
  // Centres icon and text on each other vertically.
  Row(verticalAlignment = Alignment.CenterVertically) {
    // End padding leaves an 8 dp gap between icon and text.
    Icon(
      key = key,
      contentDescription = contentDescription,
      modifier = Modifier.padding(end = 8.dp),
    )
    ToolbarText(text)
  }
}

@Composable
fun StatusIcon(key: IconKey, contentDescription: String, text: String) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(
      key = key,
      contentDescription = contentDescription,
      modifier = Modifier.padding(end = 8.dp),
    )
    // Plain Text, unlike ToolbarStatusIcon, so long text may wrap onto more lines instead of
    // ending in an ellipsis.
    Text(text)
  }
}
