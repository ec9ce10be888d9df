/*
 * Builds the New Project wizard's name-and-location form and keeps the wizard's create button and
 * final path in step with it. Two observable properties hold the typed name and the parent
 * directory, and a third, the hint, is recomputed whenever either of them changes.
 * getProjectLocation joins the two into the target directory. The field validators, the hint and
 * checkValid all test the same things in the same order: empty location, name rules, path parsing,
 * then directory contents. createBasePanel seeds the properties from the default directory and
 * assigns the lateinit mainPanel that the create button's listener uses.
 */
package com.android.tools.apa.newproject

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import java.io.File
import java.nio.file.InvalidPathException
import java.nio.file.Path
import javax.swing.JPanel

/**
 * Settings step for the New Project wizard. It asks for the name of the project and location to
 * create it within.
 */
class ApaProjectSpecificSettingsStep(
  projectGenerator: DirectoryProjectGenerator<Any>,
  callback: AbstractNewProjectStep.AbstractCallback<Any>,
) : ProjectSettingsStepBase<Any>(projectGenerator, callback), DumbAware {

  private val propertyGraph = PropertyGraph()

  private val projectName: GraphProperty<String> = propertyGraph.property("")
  private val projectLocation: GraphProperty<String> = propertyGraph.property("")

  /**
   * This is declared after projectName and projectLocation, so both already exist when dependsOn
   * registers them. After that, any change to either one resets the hint to updateHint's result.
   */
  private val locationHint: GraphProperty<String> =
    propertyGraph.property("").apply {
      dependsOn(projectName, ::updateHint)
      dependsOn(projectLocation, ::updateHint)
    }

  private lateinit var mainPanel: DialogPanel

  override fun createAndFillContentPanel(): JPanel {
    return createContentPanelWithAdvancedSettingsPanel()
  }

  /**
   * A leading home shortcut in the location is expanded and the trimmed name is appended. For
   * example, location "~/work" and name "My App" give "<home>/work/My App". Path.of can throw
   * InvalidPathException, which every caller catches.
   */
  override fun getProjectLocation(): String =
    Path.of(OSAgnosticPathUtil.expandUserHome(projectLocation.get()))
      .resolve(projectName.get().trim())
      .toString()

  override fun createBasePanel(): JPanel {
    // Splits the wizard's default directory into the two fields. For example,
    // "/home/u/Projects/untitled.app" gives location "/home/u/Projects" and name "untitled",
    // because nameWithoutExtension drops everything after the last dot.
    val projDirectory: File = myProjectDirectory.get()
    projectLocation.set(projDirectory.parent)
    projectName.set(projDirectory.nameWithoutExtension)

    mainPanel = panel {
      row("Name:") {
        textField()
          .bindText(projectName)
          .align(Align.FILL)
          .focused()
          .validationOnInput { validateProjectName(this) ?: validateProjectPath(this) }
      }
      row("Location:") {
        val fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
        myLocationField =
          textFieldWithBrowseButton(fileChooserDescriptor)
            .bindText(projectLocation)
            .align(Align.FILL)
            .validationOnInput { validateProjectPath(this) }
            .component
      }
      row("") { comment("", 80).bindText(locationHint) }
    }
    // The callback receives each component with its current ValidationInfo. Hidden components are
    // ignored, and any visible result with okEnabled false blocks creation.
    mainPanel.registerValidators(this) {
      // Disable create button if any currently-visible validators indicate a problem.
      myCreateButton.setEnabled(!it.any { it.key.isVisible && !it.value.okEnabled })
    }

    // The advanced settings panel is not part of mainPanel, so also apply when the create button
    // is clicked.
    myCreateButton.addActionListener { mainPanel.apply() }
    return mainPanel
  }

  private fun validateProjectName(builder: ValidationInfoBuilder): ValidationInfo? {
    return ApaProjectUtils.validateProjectName(projectName.get())?.let { builder.error(it) }
  }

  private fun validateProjectPath(builder: ValidationInfoBuilder): ValidationInfo? {
    if (projectLocation.get().trim().isEmpty()) {
      return builder.error("Directory path is empty")
    }
    // Skipping this stops an invalid name from being resolved into a path, so only the name error
    // is shown.
    if (ApaProjectUtils.validateProjectName(projectName.get()) != null) {
      return null // Skip this check when the name is invalid
    }
    val projectPath =
      try {
        getProjectLocation()
      } catch (e: InvalidPathException) {
        return builder.error("Invalid directory path")
      }
    return ApaProjectUtils.validateProjectPath(projectPath)?.let { builder.error(it) }
  }

  /**
   * Returns an empty string when the location is blank, the name is invalid or the path cannot be
   * parsed, which leaves the comment row blank.
   */
  internal fun updateHint(): String {
    var hintText = ""
    if (
      projectLocation.get().trim().isNotEmpty() &&
        ApaProjectUtils.validateProjectName(projectName.get()) == null
    ) {
      try {
        hintText = "Project will be created in: ${getProjectLocation()}"
      } catch (e: InvalidPathException) {}
    }

    return hintText
  }

  /**
   * Uses the same checks as validateProjectPath but only returns a yes or no, without building
   * messages.
   */
  override fun checkValid(): Boolean {
    // Checks for main wizard options (e.g. the overall wizard is valid).
    if (projectLocation.get().trim().isEmpty()) {
      return false
    }
    if (ApaProjectUtils.validateProjectName(projectName.get()) != null) {
      return false
    }
    val projectPath =
      try {
        getProjectLocation()
      } catch (e: InvalidPathException) {
        return false
      }
    return ApaProjectUtils.validateProjectPath(projectPath) == null
  }
}
