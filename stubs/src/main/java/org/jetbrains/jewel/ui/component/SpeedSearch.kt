// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: type-to-search over a list,
// built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** The typed search text; it shows while [isVisible]. Matching is a case-insensitive substring. */
interface SpeedSearchState {
  val searchText: String
  val isVisible: Boolean

  /** Whether [text] matches the current search (every text matches an empty search). */
  fun matches(text: String): Boolean

  /** Types one more character; the search shows. */
  fun append(char: Char)

  /** Removes the last typed character; the search hides when it gets empty. */
  fun deleteLast()

  /** Clears and hides the search. */
  fun hideSearch()
}

private class DefaultSpeedSearchState : SpeedSearchState {
  override var searchText: String by mutableStateOf("")
  override var isVisible: Boolean by mutableStateOf(false)

  override fun matches(text: String) = searchText.isEmpty() || text.contains(searchText, ignoreCase = true)

  override fun append(char: Char) {
    searchText += char
    isVisible = true
  }

  override fun deleteLast() {
    searchText = searchText.dropLast(1)
    if (searchText.isEmpty()) isVisible = false
  }

  override fun hideSearch() {
    searchText = ""
    isVisible = false
  }
}

@Composable fun rememberSpeedSearchState(): SpeedSearchState = remember { DefaultSpeedSearchState() }

/** The scope of a [SpeedSearchArea]'s content. */
interface SpeedSearchScope {
  val speedSearchState: SpeedSearchState

  /** Feeds a key press to the search: printable characters type, Backspace deletes. True if used. */
  fun processKeyEvent(event: KeyEvent): Boolean
}

private class SpeedSearchScopeImpl(override val speedSearchState: SpeedSearchState) : SpeedSearchScope {
  override fun processKeyEvent(event: KeyEvent): Boolean {
    if (event.type != KeyEventType.KeyDown || event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) return false
    if (event.key == Key.Backspace) {
      if (speedSearchState.searchText.isEmpty()) return false
      speedSearchState.deleteLast()
      return true
    }
    val codePoint = event.utf16CodePoint
    if (codePoint < 32 || codePoint == 127 || codePoint > 0xFFFF || event.key == Key.Enter || event.key == Key.Tab) return false
    val char = codePoint.toChar()
    if (!char.isLetterOrDigit() && char !in " _-.:/\\()[]@$#*+") return false
    speedSearchState.append(char)
    return true
  }
}

/**
 * An area where typing searches: key presses in [content] that its focused element leaves unused go
 * to [state], and the search text shows in a small box at the area's top end while it is visible.
 */
@Composable
fun SpeedSearchArea(
  modifier: Modifier = Modifier,
  state: SpeedSearchState = rememberSpeedSearchState(),
  content: @Composable SpeedSearchScope.() -> Unit,
) {
  val scope = remember(state) { SpeedSearchScopeImpl(state) }
  // Keys go to the focused element first; those it leaves unused come here and type.
  Box(modifier.onKeyEvent { scope.processKeyEvent(it) }) {
    scope.content()
    if (state.isVisible) SpeedSearchText(state, Modifier.align(Alignment.TopEnd))
  }
}

@Composable
private fun SpeedSearchText(state: SpeedSearchState, modifier: Modifier = Modifier) {
  val colors = JewelTheme.globalColors
  val shape = RoundedCornerShape(3.dp)
  Text(
    state.searchText,
    modifier
      .background(JewelTheme.definition.fieldBackground, shape)
      .border(1.dp, colors.borders.focused, shape)
      .padding(horizontal = 4.dp, vertical = 1.dp),
  )
}
