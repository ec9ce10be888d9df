// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation's
// BasicTextField over a TextFieldState.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.borderColor

/** A one-line text field editing [state]; [placeholder] shows while it is empty. */
@Composable
fun TextField(
  state: TextFieldState,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  inputTransformation: InputTransformation? = null,
  textStyle: TextStyle = JewelTheme.defaultTextStyle,
  keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
  onKeyboardAction: KeyboardActionHandler? = null,
  interactionSource: MutableInteractionSource? = null,
  outline: Outline = Outline.None,
  placeholder: @Composable (() -> Unit)? = null,
  outputTransformation: OutputTransformation? = null,
  undecorated: Boolean = false,
  leadingIcon: @Composable (() -> Unit)? = null,
  trailingIcon: @Composable (() -> Unit)? = null,
) {
  InputField(
    state, modifier, enabled, readOnly, inputTransformation, textStyle, keyboardOptions, onKeyboardAction,
    TextFieldLineLimits.SingleLine, interactionSource, outline, placeholder, outputTransformation, undecorated,
    leadingIcon, trailingIcon, Alignment.CenterVertically,
  )
}

/** A multi-line text field editing [state]; it scrolls when the text is taller than the field. */
@Composable
fun TextArea(
  state: TextFieldState,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  inputTransformation: InputTransformation? = null,
  textStyle: TextStyle = JewelTheme.defaultTextStyle,
  keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
  onKeyboardAction: KeyboardActionHandler? = null,
  lineLimits: TextFieldLineLimits = TextFieldLineLimits.MultiLine(),
  interactionSource: MutableInteractionSource? = null,
  outline: Outline = Outline.None,
  placeholder: @Composable (() -> Unit)? = null,
  outputTransformation: OutputTransformation? = null,
  undecorated: Boolean = false,
) {
  InputField(
    state, modifier, enabled, readOnly, inputTransformation, textStyle, keyboardOptions, onKeyboardAction,
    lineLimits, interactionSource, outline, placeholder, outputTransformation, undecorated, null, null, Alignment.Top,
  )
}

@Composable
private fun InputField(
  state: TextFieldState,
  modifier: Modifier,
  enabled: Boolean,
  readOnly: Boolean,
  inputTransformation: InputTransformation?,
  textStyle: TextStyle,
  keyboardOptions: KeyboardOptions,
  onKeyboardAction: KeyboardActionHandler?,
  lineLimits: TextFieldLineLimits,
  interactionSource: MutableInteractionSource?,
  outline: Outline,
  placeholder: @Composable (() -> Unit)?,
  outputTransformation: OutputTransformation?,
  undecorated: Boolean,
  leadingIcon: @Composable (() -> Unit)?,
  trailingIcon: @Composable (() -> Unit)?,
  verticalAlignment: Alignment.Vertical,
) {
  val source = interactionSource ?: remember { MutableInteractionSource() }
  val focused by source.collectIsFocusedAsState()
  val colors = JewelTheme.globalColors
  val shape = RoundedCornerShape(4.dp)
  val textColor = if (enabled) textStyle.color.takeOrElse(colors.text.normal) else colors.text.disabled
  // The field's size, border and background come from fixed values and the global colours, since
  // this TextField takes no style argument, unlike Jewel's, which is styled by a TextFieldStyle.
  val decoration =
    if (undecorated) Modifier
    else
      Modifier.defaultMinSize(minWidth = 40.dp, minHeight = 28.dp)
        .background(if (enabled) JewelTheme.definition.fieldBackground else colors.panelBackground, shape)
        .border(if (focused || outline != Outline.None) 2.dp else 1.dp, outline.borderColor(focused && enabled, enabled), shape)
  BasicTextField(
    state = state,
    modifier = modifier.then(decoration),
    enabled = enabled,
    readOnly = readOnly,
    inputTransformation = inputTransformation,
    textStyle = textStyle.merge(TextStyle(color = textColor)),
    keyboardOptions = keyboardOptions,
    onKeyboardAction = onKeyboardAction,
    lineLimits = lineLimits,
    interactionSource = source,
    cursorBrush = SolidColor(colors.text.normal),
    outputTransformation = outputTransformation,
    decorator = { innerTextField ->
      Row(
        Modifier.padding(horizontal = if (undecorated) 0.dp else 8.dp, vertical = if (undecorated) 0.dp else 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = verticalAlignment,
      ) {
        leadingIcon?.invoke()
        Box(Modifier.weight(1f, fill = false), contentAlignment = if (verticalAlignment == Alignment.Top) Alignment.TopStart else Alignment.CenterStart) {
          if (state.text.isEmpty() && placeholder != null) {
            CompositionLocalProvider(LocalContentColor provides colors.text.disabled) { placeholder() }
          }
          innerTextField()
        }
        trailingIcon?.invoke()
      }
    },
  )
}

private fun androidx.compose.ui.graphics.Color.takeOrElse(other: androidx.compose.ui.graphics.Color) =
  if (this == androidx.compose.ui.graphics.Color.Unspecified) other else this
