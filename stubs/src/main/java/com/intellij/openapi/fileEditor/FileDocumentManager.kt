// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the document of a file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import java.util.WeakHashMap

class FileDocumentManager private constructor() {
  private val documents = WeakHashMap<VirtualFile, Document>()

  /** The text of [file] as a document (one per file); null for a directory or a binary file. */
  @Synchronized
  fun getDocument(file: VirtualFile): Document? {
    documents[file]?.let { return it }
    if (file.isDirectory || !file.exists()) return null
    val bytes = file.contentsToByteArray()
    if (bytes.take(8192).any { it == 0.toByte() }) return null
    // Always decodes the bytes as UTF-8, where the platform uses the file's own charset.
    return DocumentImpl(String(bytes, Charsets.UTF_8), file.isWritable).also { documents[file] = it }
  }

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic fun getInstance(): FileDocumentManager = instance
  }
}
