/*
 * Holds one shared composable lambda that renders a fixed recording-start error message.
 */
package com.google.sherlock.workflow.capture.recording.ui

import androidx.compose.runtime.Composable
import org.jetbrains.jewel.ui.component.Text

internal val errorStartingRecordingLambda: @Composable () -> Unit = { Text("Error starting recording.") }
