/*
 * Shows a text in a read-only IntelliJ editor embedded in Compose. createShaderEditor puts the
 * content into a non-writable in-memory file, gets its document and builds a preview editor with
 * line numbers, folding and the caret row shown. ReadonlyCodeView keeps one Swing panel across
 * recompositions and swaps editors inside it as its inputs change.
 */
package com.google.sherlock.frame.code

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile

import java.awt.BorderLayout

import javax.swing.JPanel

private fun createShaderEditor(
  project: Project,
  name: String,
  content: String,
): Editor? {

  // Create a virtual file
  val file = LightVirtualFile(
    /* name = */
    name,
    // content
    content
  ).apply {
    // The in-memory file is marked non-writable before its document is requested.
    isWritable = false
  }

  // Null here means the panel stays empty.
  val document = FileDocumentManager.getInstance().getDocument(file) ?: return null

  // Create the editor instance
  val editor = EditorFactory.getInstance()
    .createEditor(
      /* document = */
      document,
      /* project = */
      project,
      /* kind = */
      EditorKind.PREVIEW
    ) ?: return null

  // Configure editor
  editor.apply {
    settings.isLineNumbersShown = true
    settings.isFoldingOutlineShown = true
    settings.isAutoCodeFoldingEnabled = true
    settings.isCaretRowShown = true
  }

  return editor
}


@Composable
fun ReadonlyCodeView(
  project: Project,
  name: String = "",
  content: String = "",
  modifier: Modifier = Modifier,
) {
  // Remembered so that SwingPanel's factory always gets the same panel while editors come and go
  // inside it.
  val editorComponent by remember {
    mutableStateOf(
      JPanel().apply {
        layout = BorderLayout()
      }
    )
  }

  var editorInstance by remember { mutableStateOf<Editor?>(null) }

  // Keyed on all three inputs: a change disposes the old editor first, then builds a new one for
  // the new name and content.
  DisposableEffect(project, name, content) {
    editorInstance = createShaderEditor(project, name, content)?.also {
      it.component?.let { component ->
        editorComponent.add(component)
      }
    }

    onDispose {
      editorInstance?.let {
        // Each editor made by createEditor must be released this way, or it is never freed.
        EditorFactory.getInstance().releaseEditor(it)
        editorComponent.remove(it.component)
      }
    }
  }

  SwingPanel(
    factory = { editorComponent },
    modifier = modifier.fillMaxSize()
  )
}
