/*
 * Holds fixed Compose fragments for device selection: a warning row shown while waiting for a
 * device, and a copy icon for an error-message button. Neither reads any state, so one instance of
 * each is reused.
 */
@file:Suppress("ktlint")

package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.jetbrains.jewel.ui.component.IconButtonState

internal val `lambda_1073988206`: @Composable RowScope.() -> Unit = {
    org.jetbrains.jewel.ui.component.Icon(
      key = org.jetbrains.jewel.ui.icons.AllIconsKeys.General.Warning,
      contentDescription = "Warning"
    )
    TruncatedText("Waiting for device")
}

/**
 * Ignores the IconButtonState argument, so the copy icon never changes between button states.
 */
internal val `lambda_-1474073613`: @Composable BoxScope.(IconButtonState) -> Unit = { _ ->
    org.jetbrains.jewel.ui.component.Icon(
      key = org.jetbrains.jewel.ui.icons.AllIconsKeys.Actions.Copy,
      contentDescription = "Copy error message"
    )
}
