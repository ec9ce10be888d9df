package com.android.tools.apa.settings.sdk

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * This class is a UI component that includes a text box for selecting the Android SDK location.
 *
 * The component allows users to specify the Android SDK directory.
 *
 * @property preferredFocusedComponent The text field component that should receive focus
 *           when the UI is shown.
 */
class AndroidSdkPathComponent {
  // Text field for entering or displaying the Android SDK path with a browse button.
  private val sdkPathTextField = TextFieldWithBrowseButton()
  // The main panel containing all UI elements.
  val panel: JPanel

  /**
   * Focus goes to the inner text field rather than the wrapper, so typing starts in the input at
   * once.
   */
  val preferredFocusedComponent: JComponent
    get() = sdkPathTextField.textField

  /**
   * Raw field text; it is neither trimmed nor checked to be an existing directory.
   */
  val sdkPathText: String get() = sdkPathTextField.text

  /**
   * Sets the text in the SDK path input field.
   *
   * @param newPath The Android SDK path to display.
   */
  fun setSdkPathText(newPath: String) {
    sdkPathTextField.text = newPath
  }

  /**
   * Runs after the property initializers, so sdkPathTextField already exists here. The panel { }
   * call below is the UI DSL builder function, not this property.
   */
  init {
    // Configure the browse button to open a directory chooser dialog.
    sdkPathTextField.addBrowseFolderListener(
      null, // No project context.
      FileChooserDescriptorFactory.createSingleFolderDescriptor()
        .withTitle("Select Android SDK Location")
        .withDescription("Choose the directory containing the Android SDK")
    )

    panel = panel {
      row("Android SDK Location:") {
        cell(sdkPathTextField)
          .align(AlignX.FILL) // Make the text field expand to fill available horizontal space.
          .comment("If set, this value takes precedence over ANDROID_HOME environment variable.")
      }
    }
  }
}
