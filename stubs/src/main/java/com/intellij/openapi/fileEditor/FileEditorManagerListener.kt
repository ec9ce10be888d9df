// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: hears which editor tab
// is selected (registered in plugin.xml under <projectListeners>).
package com.intellij.openapi.fileEditor

interface FileEditorManagerListener {
  /**
   * The event carries only the new editor; the platform's event also gives the old editor and both
   * files.
   */
  fun selectionChanged(event: FileEditorManagerEvent) {}
}

/** The editor whose tab became selected (null: none). */
class FileEditorManagerEvent(val newEditor: FileEditor?)
