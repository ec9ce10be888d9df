// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import java.util.UUID

/** The anonymous id of this installation, kept in `installation.id` under the analytics settings home. */
object InstallationId {
  @JvmStatic
  @Synchronized
  fun get(): String {
    val file = AnalyticsPaths.androidSettingsHome.resolve("installation.id").toFile()
    file.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    val id = UUID.randomUUID().toString()
    file.parentFile.mkdirs()
    file.writeText(id)
    return id
  }
}
