/*
 * Opens a standalone trace file by creating an empty temporary directory, opening it as an IDE
 * project and then opening the trace in that project's editor.
 */
package com.android.tools.sherlock.common.system.editor

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import java.nio.file.Path

/** Opens traces that belong to no project in a temporary project of their own. */
object TempTraceProjects {
  /** Opens a new temporary project with [tracePath] in its editor; null when either could not be opened. */
  fun open(tracePath: Path): Project? {
    // The file is looked up first, so no project is created when it can't be found.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(tracePath.toFile()) ?: return null
    // The directory name starts with the trace's file name and gets a unique suffix.
    val project = ProjectUtil.openOrImport(Files.createTempDirectory("trace-${tracePath.fileName}-")) ?: return null
    FileEditorManager.getInstance(project).openFile(file, true)
    return project
  }
}
