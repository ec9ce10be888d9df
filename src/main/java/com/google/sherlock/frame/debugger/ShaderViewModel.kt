/*
 * Holds the chosen shader format, starting at SPIRV; setFormat replaces it and collectors of the
 * read-only format see each change.
 */
package com.google.sherlock.frame.debugger

import com.google.sherlock.frame.data.shaders.ShaderFormat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ShaderViewModel {
  private val _format = MutableStateFlow(ShaderFormat.SPIRV)
  val format = _format.asStateFlow()

  fun setFormat(format: ShaderFormat) {
    // Setting a value equal to the current one emits nothing, since StateFlow ignores equal
    // values.
    _format.value = format
  }
}
