// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
// A Java interface, as the platform's is, so Kotlin callers read `fileType.icon`.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

/** A `fileType` extension: the name, description, extension and icon of a kind of file. */
public interface FileType {
  String getName();

  String getDescription();

  String getDefaultExtension();

  Icon getIcon();

  default String getDisplayName() {
    return getName();
  }

  default boolean isBinary() {
    return false;
  }

  default boolean isReadOnly() {
    return false;
  }
}
