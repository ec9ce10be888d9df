// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: URLs with query parameters.
package com.intellij.util

import java.net.URLEncoder

/** [base] is the encoded URL without its query; [query] the encoded parameters, or "". */
class Url internal constructor(private val base: String, private val query: String) {
  /** Appends [subPath] to the path, with one `/` between. */
  fun resolve(subPath: String): Url = Url(base.trimEnd('/') + "/" + subPath.trimStart('/'), query)

  /** Appends each parameter as `key=value`, encoded. */
  fun addParameters(parameters: Map<String, String>): Url {
    if (parameters.isEmpty()) return this
    val added = parameters.entries.joinToString("&") { (key, value) -> encode(key) + "=" + encode(value) }
    return Url(base, if (query.isEmpty()) added else "$query&$added")
  }

  fun toExternalForm(): String = if (query.isEmpty()) base else "$base?$query"

  override fun equals(other: Any?) = other is Url && other.toExternalForm() == toExternalForm()

  override fun hashCode() = toExternalForm().hashCode()

  override fun toString() = toExternalForm()

  private fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8).replace("+", "%20")
}

object Urls {
  /** [url] already encoded; a query it holds is kept. */
  @JvmStatic fun newFromEncoded(url: String): Url = Url(url.substringBefore('?'), url.substringAfter('?', ""))
}
