/*
 * Checks that the link on the root settings page finds the dialog's Settings through an enclosing
 * DataProvider, then asks it to select the SDK page it looks up by type.
 */
package com.android.tools.apa.settings

import com.android.tools.apa.settings.sdk.AndroidSdkPathConfigurable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.Settings
import com.intellij.ui.components.labels.LinkLabel
import java.awt.BorderLayout
import java.awt.Container
import javax.swing.JPanel
import kotlin.test.assertSame
import org.junit.Test

/** The link on the root page selects the SDK page of the settings dialog it is shown in. */
class APASettingsConfigurableTest {
  /**
   * Depth first; it returns the first LinkLabel found anywhere under this container.
   */
  private fun Container.link(): LinkLabel<*>? = components.firstNotNullOfOrNull { it as? LinkLabel<*> ?: (it as? Container)?.link() }

  @Test
  fun linkSelectsTheSdkPage() {
    val sdkPage = AndroidSdkPathConfigurable()
    var selected: Configurable? = null
    val settings =
      object : Settings() {
        // Only sdkPage can be found; every other type gives null.
        override fun <T : Configurable> find(type: Class<T>): T? = if (type.isInstance(sdkPage)) type.cast(sdkPage) else null

        override fun select(configurable: Configurable?) {
          selected = configurable
        }
      }
    // This panel is the only DataProvider above the page, so it is where the link gets its
    // Settings.
    val dialogContent = object : JPanel(BorderLayout()), DataProvider {
      override fun getData(dataId: String): Any? = if (dataId == Settings.KEY.name) settings else null
    }
    dialogContent.add(APASettingsConfigurable().createComponent())

    // The click has to reach select(); otherwise selected stays null and assertSame fails.
    dialogContent.link()!!.doClick()

    assertSame(sdkPage, selected)
  }
}
