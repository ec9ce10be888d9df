// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: keys naming an icon on the class path.
package org.jetbrains.jewel.ui.icon

interface IconKey {
  /** The resource path of the icon in the classic or the new UI. */
  fun path(isNewUi: Boolean): String

  /** The class whose class loader finds the icon. */
  val iconClass: Class<*>
}

/** An icon of the IDE's icon set, with its classic and new UI paths. */
class IntelliJIconKey(val oldUiPath: String, val newUiPath: String, override val iconClass: Class<*>) : IconKey {
  override fun path(isNewUi: Boolean): String = if (isNewUi) newUiPath else oldUiPath

  override fun equals(other: Any?) = other is IntelliJIconKey && other.oldUiPath == oldUiPath && other.newUiPath == newUiPath

  override fun hashCode() = oldUiPath.hashCode() * 31 + newUiPath.hashCode()

  override fun toString() = "IntelliJIconKey($oldUiPath)"
}

/** An icon at one resource path. */
class PathIconKey(val path: String, override val iconClass: Class<*>) : IconKey {
  override fun path(isNewUi: Boolean): String = path

  override fun equals(other: Any?) = other is PathIconKey && other.path == path

  override fun hashCode() = path.hashCode()

  override fun toString() = "PathIconKey($path)"
}
