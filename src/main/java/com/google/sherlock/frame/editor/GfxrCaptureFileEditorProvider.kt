/*
 * Registers the GFXR editor with the platform. accept gates on a feature flag and the file
 * extension, and createEditor builds a new GfxrCaptureFileEditor for each opened file.
 */
package com.google.sherlock.frame.editor

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** [FileEditorProvider] for GFXR capture file associated with a [VirtualFile]. */
class GfxrCaptureFileEditorProvider : FileEditorProvider, DumbAware {

  /**
   * The comparison is case-sensitive, so "trace.GFXR" or a file with no extension is rejected.
   */
  override fun accept(project: Project, file: VirtualFile) =
    FeatureFlags.frameProfilerCaptureEnabled.get() && file.extension == "gfxr"

  override fun createEditor(project: Project, file: VirtualFile): FileEditor =
    GfxrCaptureFileEditor(project, file)

  override fun getEditorTypeId() = "gfxr"

  /**
   * Hides the platform's default editor, so only this editor's tab appears for accepted files.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
