/*
 * Renders a Loadable by its state. A Loaded value goes to the caller's content, Loading shows a
 * centred text or spinner chosen by LoadingVisualization, and Failed shows a centred message built
 * from the error. Centered is the full-size box shared by both placeholders.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.sherlock.common.Loadable
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.Text

/** How [LoadableContent] shows that its value is still loading. */
enum class LoadingVisualization {
  /** A centred "Loading..." text. */
  TEXT,

  /** A centred spinning progress indicator. */
  SPINNER,
}

/**
 * Shows [content] with the loaded value, or, while [loadable] is loading or after it failed, a
 * centred loading indicator or the message [failureMessageFactory] makes from the failure.
 */
@Composable
fun <T> LoadableContent(
  loadable: Loadable<T>,
  failureMessageFactory: (Exception) -> String,
  loadingVisualization: LoadingVisualization = LoadingVisualization.TEXT,
  content: @Composable (T) -> Unit,
) {
  when (loadable) {
    is Loadable.Loaded -> content(loadable.value)
    // Loading is compared by equality rather than by type, since it is one shared value.
    Loadable.Loading ->
      Centered {
        when (loadingVisualization) {
          LoadingVisualization.TEXT -> Text("Loading...")
          LoadingVisualization.SPINNER -> CircularProgressIndicator()
        }
      }
    // The message can be selected and copied, e.g. to report the error.
    is Loadable.Failed -> Centered { SelectionContainer { Text(failureMessageFactory(loadable.error)) } }
  }
}

@Composable
private fun Centered(content: @Composable () -> Unit) {
  // fillMaxSize makes the indicator or message centre in all the space the parent gives, not just
  // in its own size.
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}
