package com.android.tools.apa.settings

import com.android.tools.apa.settings.sdk.AndroidSdkPathConfigurable
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.Settings
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.util.ui.FormBuilder
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A top-level configuration panel for settings and options in the IDE under APA settings section.
 *
 * This class is responsible for providing the main settings panel for APA. It presents general
 * information about APA settings and includes a link to the specific "Android SDK Location"
 * settings (which are managed by [com.android.tools.apa.settings.sdk.AndroidSdkPathConfigurable]).
 *
 * This configurable does not directly hold or save the Android SDK path itself; that
 * responsibility lies with [com.android.tools.apa.settings.sdk.AndroidSdkPathConfigurable]
 * and [com.android.tools.apa.settings.sdk.AndroidSdkSettings].
 */
class APASettingsConfigurable : Configurable {

  /**
   * Same text as the display name of AndroidSdkPathConfigurable, so the link label matches the
   * page it opens.
   */
  companion object {
    private const val CONF_ANDROID_SDK_LOCATION = "Android SDK Location"
  }

  /**
   * Returns the display name for this top-level configuration panel.
   */
  override fun getDisplayName(): String = "Android Performance Analyzer"

  /**
   * Creates the main settings component for APA.
   * This component displays general APA settings information and a link to
   * the Android SDK specific configuration panel.
   *
   * @return A [JComponent] representing the APA settings UI.
   */
  @Suppress("DialogTitleCapitalization")
  override fun createComponent(): JComponent {
    // Description for the APA settings section.
    val descLabel = JBLabel("Customize Android Performance Analyzer behavior.")
    // A link that navigates to the "Android SDK Location" sub-page.
    val androidSdkLocationLink = LinkLabel<Void>(CONF_ANDROID_SDK_LOCATION, null, LinkListener { linkLabel, _ ->
      // Get the IDE's settings component from the link's data context.
      val ctx: DataContext = DataManager.getInstance().getDataContext(linkLabel)
      // When the data context holds no Settings instance, the click does nothing.
      val settings: Settings? = Settings.KEY.getData(ctx)

      // If settings component is found, try to select the Android SDK Location page.
      if (settings != null) {
        // The page is found by its class; if it is not registered in the settings tree, nothing is
        // selected.
        val c: Configurable? = settings.find(AndroidSdkPathConfigurable::class.java)
        if (c != null) {
          settings.select(c)
        }
      }
    })
    // Make the link label bold for better visibility.
    androidSdkLocationLink.font = androidSdkLocationLink.font.deriveFont(Font.BOLD)

    // The empty panel filled vertically takes the spare height, so the label and link stay at the
    // top.
    val panel = FormBuilder.createFormBuilder()
      .addComponent(descLabel)
      .addVerticalGap(16) // Add some vertical spacing
      .addComponent(androidSdkLocationLink)
      .addComponentFillVertically(JPanel(), 0)
      .panel
    return panel
  }

  /**
   * This top-level settings panel itself does not have any modifiable settings,
   * so it should always report as not modified. The actual settings for the
   * Android SDK Location are handled by [AndroidSdkPathConfigurable].
   *
   * @return Always `false`.
   */
  override fun isModified(): Boolean {
    // There is nothing to edit on this page, so apply() has nothing to save; SDK path changes are
    // tracked by AndroidSdkPathConfigurable.
    return false
  }

  /**
   * This top-level settings panel does not have any settings to apply.
   * The apply logic for the Android SDK Location is handled by [AndroidSdkPathConfigurable].
   */
  override fun apply() {
  }
}
