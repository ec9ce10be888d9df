/*
 * Shows a dialog where the user picks one entry of GfxrReplayKind.simpleReplays with radio
 * buttons, or presses a footer button to replay all of them. Content keeps the pick in remembered
 * local state and copies it into selectedOption each time it composes. The footer sets
 * replayAllClicked before doOKAction, so callers can tell the two OK paths apart.
 */
package com.google.sherlock.workflow.capture.recording.replay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.tools.sherlock.common.system.common.composables.ComposeDialog
import com.intellij.openapi.project.Project
import java.awt.Dimension
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.RadioButton
import org.jetbrains.jewel.ui.component.Text

class ReplayCaptureDialog(project: Project) :
  ComposeDialog(
    project = project,
    title = "Replay GFXR Capture Options",
    okButtonText = "Replay selected",
    preferredSize = Dimension(400, 200),
  ) {

  /**
   * Holds FrameScreenshot only until Content first composes; after that it mirrors the radio
   * choice.
   */
  var selectedOption: GfxrReplayKind by mutableStateOf(GfxrReplayKind.FrameScreenshot)
  var replayAllClicked: Boolean by mutableStateOf(false)

  @Composable
  override fun Content() {
    val replays = GfxrReplayKind.simpleReplays
    // Starts on the first simple replay, so an empty list would make first() throw.
    val selected = remember { mutableStateOf(replays.first()) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      replays.forEach { replay ->
        Row(
          modifier =
            Modifier.fillMaxWidth()
              .selectable(
                selected = selected.value == replay,
                onClick = { selected.value = replay },
              ),
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          RadioButton(
            selected = (selected.value == replay),
            onClick = { selected.value = replay },
          )
          Text(replay.displayName)
        }
      }
    }

    // Content reads selected.value, so each new choice recomposes it and refreshes selectedOption.
    selectedOption = selected.value
  }

  @Composable
  override fun Footer() {
    // The flag is set first so it is already true when the OK action runs.
    DefaultButton(
      onClick = {
        replayAllClicked = true
        doOKAction()
      }
    ) { ReplayAllText() }
  }
}

@Composable private fun ReplayAllText() {
  Text("Replay All")
}
