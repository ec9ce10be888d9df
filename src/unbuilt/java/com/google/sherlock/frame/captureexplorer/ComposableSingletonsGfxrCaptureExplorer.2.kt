package com.google.sherlock.frame.captureexplorer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.google.sherlock.frame.performance.DrawCallsTab
import com.google.sherlock.frame.performance.DrawCallsTabModel

/** Singleton holding the composable lambdas used by the capture explorer. */
object `ComposableSingletons$GfxrCaptureExplorerKt` {

  /** Lambda used to show the draw calls tab. */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_102675971`: @Composable (DrawCallsTabModel) -> Unit =
    composableLambdaInstance(-102675971, false) @Composable { drawCallsTabModel: DrawCallsTabModel ->
      DrawCallsTab(drawCallsTabModel)
    } as @Composable (DrawCallsTabModel) -> Unit
}
