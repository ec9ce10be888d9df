package sample

import androidx.compose.ui.window.singleWindowApplication
import org.jetbrains.jewel.intui.standalone.theme.IntUiTheme

/** Shows [SampleComposeComponent] in a window: `APA_MAIN=sample.SampleComposeComponentExampleKt ./apa`. */
fun main() = singleWindowApplication(title = "Sample Compose Component") { IntUiTheme { SampleComposeComponent() } }
