// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the platform's own
// welcome-screen tabs, which the host registers: Projects (New Project..., Open...) and Customize.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.idea.MainWindow
import com.intellij.openapi.wm.WelcomeTabFactory
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ProjectsTabFactory : WelcomeTabFactory {
  override val title = "Projects"

  override fun createComponent(): JComponent =
    JPanel(FlowLayout(FlowLayout.LEFT, 12, 12)).apply {
      // The platform's Projects tab also lists recent projects, while this one has only these two
      // buttons.
      add(JButton("New Project...").apply { addActionListener { MainWindow.getInstance().newProject() } })
      add(JButton("Open...").apply { addActionListener { MainWindow.getInstance().chooseAndOpen() } })
    }
}

/** The platform's appearance and keymap choices; the host has none to offer. */
class CustomizeTabFactory : WelcomeTabFactory {
  override val title = "Customize"

  override fun createComponent(): JComponent =
    JPanel(FlowLayout(FlowLayout.LEFT, 12, 12)).apply { add(JLabel("Color theme: Light    Keymap: Default")) }
}
