@file:Suppress("ktlint")

package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.runtime.Composable

// Empty content slot.
internal val `lambda_1689864492`: @Composable () -> Unit = {
}
