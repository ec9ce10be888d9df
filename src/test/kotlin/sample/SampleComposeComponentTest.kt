/*
 * Renders SampleComposeComponent inside IntUiTheme and checks that its text starts hidden, then
 * appears and disappears again on successive clicks of the toggle button.
 */
package sample

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.jetbrains.jewel.intui.standalone.theme.IntUiTheme
import org.junit.Rule
import org.junit.Test

class SampleComposeComponentTest {
  /**
   * The rule supplies the Compose host that setContent renders into and the node finders the test
   * queries.
   */
  @get:Rule val rule = createComposeRule()

  @Test
  fun buttonTogglesTheText() {
    rule.setContent { IntUiTheme { SampleComposeComponent() } }
    rule.onNodeWithText("Displayed Text").assertDoesNotExist()

    // Each click flips the text's visibility, so the second click must bring back the starting
    // state.
    rule.onNodeWithText("Toggle Text").performClick()
    rule.onNodeWithText("Displayed Text").assertIsDisplayed()

    rule.onNodeWithText("Toggle Text").performClick()
    rule.onNodeWithText("Displayed Text").assertDoesNotExist()
  }
}
