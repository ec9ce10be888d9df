/*
 * Renders a button that shows or hides a red text line, with the toggle kept in remembered state.
 */
package sample

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.Text

private val sampleButtonContent: @Composable () -> Unit = { Text("Toggle Text") }

@Composable
fun SampleComposeComponent() {
  // Starts false, so the text stays hidden until the first click.
  var displayText by remember { mutableStateOf(false) }

  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    DefaultButton(onClick = { displayText = !displayText }, content = sampleButtonContent)
    // Each click flips the flag and recomposes; the text shows after odd-numbered clicks.
    if (displayText) {
      Text(text = "Displayed Text", color = Color.Red)
    }
  }
}
