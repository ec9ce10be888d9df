/*
 * Registers an Android Performance Analyzer project type with the new-project wizard. The wizard
 * shows ApaProjectSpecificSettingsStep as its custom settings page, then calls generateProject.
 * generateProject only calls VfsUtils.defaultTraceDir for the new project and does not read
 * baseDir or settings. The settings type is Any, so no typed settings object passes between the
 * step and the generator.
 */
package com.android.tools.apa.newproject

import com.google.sherlock.utils.VfsUtils
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.DirectoryProjectGenerator

/**
 * The Android Performance Analyzer project, asked for in [ApaProjectSpecificSettingsStep]: a
 * directory with the `traces` directory where its recordings are kept.
 */
class ApaProjectGenerator : DirectoryProjectGenerator<Any>, CustomStepProjectGenerator<Any> {
  override fun getName(): String = "Android Performance Analyzer"

  override fun generateProject(project: Project, baseDir: VirtualFile, settings: Any) {
    // The return value is dropped; the call is made only for its effect on the project.
    VfsUtils.defaultTraceDir(project)
  }

  /**
   * Each call builds a new settings step around the generator and callback it was given.
   */
  override fun createStep(
    projectGenerator: DirectoryProjectGenerator<Any>,
    callback: AbstractNewProjectStep.AbstractCallback<Any>,
  ): ProjectSettingsStepBase<Any> = ApaProjectSpecificSettingsStep(projectGenerator, callback)
}
