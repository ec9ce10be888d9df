// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel(text: String = "") : JLabel(text)

open class JBTextField(text: String = "") : javax.swing.JTextField(text)
