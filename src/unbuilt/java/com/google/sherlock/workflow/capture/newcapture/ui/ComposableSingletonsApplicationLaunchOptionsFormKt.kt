/*
 * Holds fixed Compose fragments for launching an app, kept as top-level values so each lambda is
 * one shared instance that callers drop into slots. There is a label for 'am start' arguments, a
 * warning row asking for adb root, a filter icon and a refresh icon. None of them reads any state,
 * so they never change.
 */
@file:Suppress("ktlint")

package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.jetbrains.jewel.ui.component.IconButtonState

internal val `lambda_-1235172810`: @Composable () -> Unit = {
    org.jetbrains.jewel.ui.component.Text(text = "Args for 'am start'")
}

internal val `lambda_-413663452`: @Composable RowScope.() -> Unit = {
    org.jetbrains.jewel.ui.component.Icon(
      key = org.jetbrains.jewel.ui.icons.AllIconsKeys.General.Warning,
      contentDescription = "Warning"
    )
    org.jetbrains.jewel.ui.component.Text(text =
        "Device not running as root. Run 'adb root' and refresh to profile non-debuggable apps.")
}

internal val `lambda_-681534899`: @Composable () -> Unit = {
    org.jetbrains.jewel.ui.component.Icon(
      key = org.jetbrains.jewel.ui.icons.AllIconsKeys.General.Filter,
      contentDescription = "Filter packages"
    )
}

/**
 * Takes the IconButtonState that a Jewel icon button passes to its content but ignores it, so the
 * refresh icon looks the same in every button state.
 */
internal val `lambda_-269614697`: @Composable BoxScope.(IconButtonState) -> Unit = { _ ->
    org.jetbrains.jewel.ui.component.Icon(
      key = org.jetbrains.jewel.ui.icons.AllIconsKeys.General.Refresh,
      contentDescription = "Refresh"
    )
}
