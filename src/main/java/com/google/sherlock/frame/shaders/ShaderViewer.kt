/*
 * Renders a read-only shader source view with a row of shader-language tabs below it. ShaderViewer
 * collects the model's text flow, and ShaderLanguageList collects the shader view model's format
 * flow, so each emission recomposes the matching part. Clicking a tab passes that tab's format to
 * setFormat. ShaderLanguageList compares each of four fixed formats with the current value and
 * gives shaderListItem either normal or disabled theme colors.
 */
package com.google.sherlock.frame.shaders

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.google.sherlock.frame.code.ReadonlyCodeView
import com.google.sherlock.frame.data.shaders.ShaderFormat

import kotlinx.coroutines.flow.StateFlow

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun ShaderViewer(model: ShaderViewerModel) {
  val text by model.text.collectAsState()
  Column(
    verticalArrangement = Arrangement.spacedBy(Constants.DEFAULT_PADDING),
    horizontalAlignment = Alignment.Start,
  ) {
    // The weight makes the code view take all height the tab row leaves, keeping the row at the
    // bottom.
    ReadonlyCodeView(
      model.project,
      "Shader Module ${model.shaderModule}",
      text,
      Modifier.weight(1f),
    )

    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(Constants.SHADER_MODULE_GAP),
      verticalAlignment = Alignment.Top,
    ) {
      ShaderLanguageList(model.shaderViewModel.format) { model.shaderViewModel.setFormat(it) }
      // The weighted spacer pushes the module label to the row's right end.
      Spacer(Modifier.weight(1f))
      Text("Shader Module: ${model.shaderModule}")

    }
  }
}

@Composable
fun <T : Any> ShaderLanguageList(
  selected: StateFlow<T>,
  onTabClick: (ShaderFormat) -> Unit,
) {
  // T is only bounded by Any and matched with ==, so a tab is styled active only when its format
  // equals the flow's current value.
  val selectedValue by selected.collectAsState()
  val languages = listOf(ShaderFormat.SPIRV, ShaderFormat.GLSL, ShaderFormat.HLSL, ShaderFormat.METAL)
  Row(
    horizontalArrangement = Arrangement.spacedBy(16.dp),
    verticalAlignment = Alignment.Top,
  ) {
    languages.forEach { format ->
      if (format == selectedValue) {
        // Active border for active tab
        shaderListItem(
          format,
          JewelTheme.globalColors.borders.normal,
          JewelTheme.globalColors.text.normal,
          onTabClick,
        )
      } else {
        // Disabled border for inactive tab
        shaderListItem(
          format,
          JewelTheme.globalColors.borders.disabled,
          JewelTheme.globalColors.text.disabled,
          onTabClick,
        )
      }
    }
  }
}

@Composable
fun shaderListItem(
  shaderFormat: ShaderFormat,
  outlineColor: Color,
  textColor: Color,
  onTabClick: (ShaderFormat) -> Unit,
){
  // The item does not change the selection itself; clicking anywhere in the bordered box just
  // reports this item's format to the callback.
  Box(modifier = Modifier.border(1.dp, outlineColor).background(JewelTheme.globalColors.panelBackground).clickable { onTabClick (shaderFormat) }
    ) {
    Text(text = shaderFormat.getDisplayName(), modifier = Modifier.padding(6.dp), color = textColor,)
  }
}
