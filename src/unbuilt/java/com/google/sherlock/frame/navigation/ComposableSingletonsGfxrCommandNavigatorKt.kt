/*
 * Holds two composable lambdas for the command navigator's search field: a "Search" text label and
 * a search icon.
 */
package com.google.sherlock.frame.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/** Search label and icon composables for the command navigator. */
internal object ComposableSingletonsGfxrCommandNavigatorKt {

  internal val searchText: @Composable () -> Unit = { Text("Search") }

  /**
   * contentDescription is null, so the icon has no accessibility label. The 4.dp end padding
   * separates it from what follows.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Icon(
      AllIconsKeys.Actions.Search,
      contentDescription = null,
      modifier = Modifier.padding(end = 4.dp),
    )
  }
}
