package com.google.sherlock.workflow.capture.recording.replay

import androidx.compose.runtime.Composable
import org.jetbrains.jewel.ui.component.Text

/**
 * Private, so callable only from composables declared in this file.
 */
@Composable private fun ReplayAllText() {
  Text("Replay All")
}
