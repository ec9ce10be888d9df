/*
 * Holds a fixed help icon, using the ContextHelp key, as one shared composable that can be reused
 * wherever help content is needed.
 */
@file:Suppress("ktlint")

package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.runtime.Composable

internal val `lambda_-1602979513`: @Composable () -> Unit = {
    org.jetbrains.jewel.ui.component.Icon(
      key = org.jetbrains.jewel.ui.icons.AllIconsKeys.General.ContextHelp,
      contentDescription = "Help"
    )
}
