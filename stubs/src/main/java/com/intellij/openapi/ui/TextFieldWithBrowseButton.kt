// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a text field with a
// button that chooses a file or folder into it.
package com.intellij.openapi.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.io.File
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField

class TextFieldWithBrowseButton : JPanel(BorderLayout(4, 0)) {
  val textField = JTextField()
  val button = JButton("...")

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  init {
    add(textField, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
  }

  /** The button opens a chooser as [descriptor] says, starting at the field's path; the chosen path goes into the field. */
  fun addBrowseFolderListener(project: Project?, descriptor: FileChooserDescriptor) {
    button.addActionListener {
      val chooser =
        JFileChooser(text.takeIf { it.isNotBlank() }?.let { File(it) }).apply {
          dialogTitle = descriptor.title
          fileSelectionMode =
            when {
              descriptor.chooseFiles && descriptor.chooseFolders -> JFileChooser.FILES_AND_DIRECTORIES
              descriptor.chooseFolders -> JFileChooser.DIRECTORIES_ONLY
              else -> JFileChooser.FILES_ONLY
            }
        }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) text = chooser.selectedFile.absolutePath
    }
  }
}
