package com.google.sherlock.frame.captureexplorer

import androidx.compose.runtime.Composable
import com.google.sherlock.frame.performance.DrawCallsTab
import com.google.sherlock.frame.performance.DrawCallsTabModel

/**
 * Shared composable lambdas live here so callers reuse one object each.
 */
object `ComposableSingletons$GfxrCaptureExplorerKt` {

    // Content of the draw calls tab, shared as a single composable lambda instance.
    internal val `lambda$1639547870`: @Composable (DrawCallsTabModel) -> Unit = {
        DrawCallsTab(it)
    }
}
