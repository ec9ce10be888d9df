package com.google.sherlock.common.composables

import androidx.compose.runtime.Composable

/**
 * One shared instance, so every use reuses the same lambda.
 */
object `ComposableSingletons$DropdownKt` {
  // Shared empty composable content used by the dropdown.
  internal val `lambda$-1406985898`: @Composable () -> Unit = {}
}
