/*
 * An application service that, when first created, reads every Theme.Icon image from the class
 * path of its icon key and logs a warning for any that is missing or unreadable; getInstance
 * fetches it from the application.
 */
package com.android.tools.sherlock.common.system.services

import com.android.tools.sherlock.common.system.views.constants.Theme
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import javax.imageio.ImageIO
import org.jetbrains.jewel.ui.icon.PathIconKey

/**
 * Loads the program's theme icons ([Theme.Icon]) when it is created, so the first view that shows
 * them finds them loaded; an icon that cannot be read is logged.
 */
@Service(Service.Level.APP)
class ThemeIconLoaderService {
  init {
    Theme.Icon.entries.forEach { icon ->
      val key = icon.iconKey as PathIconKey
      // The cast holds because every Theme.Icon builds a PathIconKey. The path is resolved through
      // the class loader of the key's class, and the image read is not kept.
      val image = key.iconClass.classLoader.getResource(key.path)?.let { ImageIO.read(it) }
      if (image == null) LOG.warn("Cannot load the icon ${key.path}")
    }
  }

  companion object {
    private val LOG = Logger.getInstance(ThemeIconLoaderService::class.java)

    fun getInstance(): ThemeIconLoaderService = application.getService(ThemeIconLoaderService::class.java)
  }
}
