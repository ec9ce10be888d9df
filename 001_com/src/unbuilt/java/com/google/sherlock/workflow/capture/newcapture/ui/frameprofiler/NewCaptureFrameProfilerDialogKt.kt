package com.google.sherlock.workflow.capture.newcapture.ui.frameprofiler

import androidx.compose.runtime.Composable
import com.google.sherlock.common.composables.FormRow
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Icon plus label in one FormRow, shared as button content for restoring defaults.
 */
internal val restoreDefaultsButtonContent: @Composable () -> Unit = {
    FormRow {
        Icon(AllIconsKeys.General.Reset, contentDescription = "Restore defaults")
        Text("Restore defaults")
    }
}
