package com.google.sherlock.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.rememberComponentRectPositionProvider
import org.jetbrains.jewel.foundation.Stroke
import org.jetbrains.jewel.foundation.modifier.border
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.styling.PopupContainerColors
import org.jetbrains.jewel.ui.component.styling.PopupContainerMetrics
import org.jetbrains.jewel.ui.component.styling.PopupContainerStyle
import org.jetbrains.jewel.ui.theme.tooltipStyle

/**
 * A component that displays a validation error tooltip.
 *
 * This composable wraps the provided [content] and displays a popup with the
 * given [popupText] when the content is focused or hovered. The popup uses
 * styling appropriate for validation errors.
 *
 * @param popupText The text to display in the tooltip.
 * @param popupModifier The [Modifier] to be applied to the tooltip container.
 * @param maxWidth The maximum width of the tooltip.
 * @param content The composable content to wrap.
 */
@Composable
fun ComponentWithValidationTooltip(
    popupText: String?,
    popupModifier: Modifier = Modifier,
    maxWidth: Dp = 200.dp,
    content: @Composable () -> Unit,
) {
    // A null or blank popupText keeps the tooltip hidden.
    ComponentWithPopup(popupText, popupModifier, maxWidth, style = ValidationErrorPopupStyle(), content = content)
}

/**
 * A component that displays an informational tooltip.
 *
 * This composable wraps the provided [content] and displays a popup with the
 * given [popupText] when the content is focused or hovered. The popup uses
 * styling appropriate for informational tooltips.
 *
 * @param popupText The text to display in the tooltip.
 * @param popupModifier The [Modifier] to be applied to the tooltip container.
 * @param maxWidth The maximum width of the tooltip.
 * @param content The composable content to wrap.
 */
@Composable
fun ComponentWithInfoTooltip(
    popupText: String,
    popupModifier: Modifier = Modifier,
    maxWidth: Dp = 200.dp,
    content: @Composable () -> Unit,
) {
    ComponentWithPopup(popupText, popupModifier, maxWidth, style = InfoPopupStyle(), content = content)
}

@Composable
private fun ComponentWithPopup(
    popupText: String?,
    popupModifier: Modifier = Modifier,
    maxWidth: Dp,
    style: PopupContainerStyle,
    content: @Composable () -> Unit,
) {
    var hasFocus by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // hasFocus is true whenever this Box or any child holds focus, so focusing the wrapped field
    // also shows the popup. The popup stays up while either hover or focus remains.
    Box(modifier = Modifier.hoverable(interactionSource).onFocusEvent { hasFocus = it.hasFocus }) {
        if (hasFocus || isHovered) {
            // A null or blank text never opens a popup, even while hovered or focused, so callers
            // can pass null to mean there is no error to show.
            if (!popupText.isNullOrBlank()) {
                // The popup is placed relative to the component's top-start corner, shifted 36dp
                // toward the end and 6dp up.
                val popupPositionProvider =
                    rememberComponentRectPositionProvider(
                        anchor = Alignment.TopStart,
                        alignment = Alignment.TopEnd,
                        offset = DpOffset(x = 36.dp, y = (-6).dp),
                    )

                // The dismiss callback does nothing; the popup closes only when the hover and
                // focus state goes false and it leaves composition.
                Popup(popupPositionProvider = popupPositionProvider, onDismissRequest = {}) {
                    // The shadow, border and background share one shape so their edges line up.
                    // The style's corner size is not applied here.
                    val shape = RectangleShape
                    val colors = style.colors

                    Box(
                        modifier = popupModifier
                            .widthIn(max = maxWidth)
                            .shadow(
                                elevation = style.metrics.shadowSize,
                                shape = shape,
                                ambientColor = colors.shadow,
                                spotColor = colors.shadow,
                            )
                            .border(
                                alignment = Stroke.Alignment.Inside,
                                width = style.metrics.borderWidth,
                                color = colors.border,
                                shape = shape,
                            )
                            .background(color = colors.background, shape = shape),
                    ) {
                        // Lets the user select and copy the message text.
                        SelectionContainer {
                            @Suppress("DEPRECATION")
                            Text(
                                text = popupText,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            )
                        }
                    }
                }
            }
        }

        // The content is always shown, whether or not the popup is open.
        content()
    }
}

@Composable
private fun ValidationErrorPopupStyle(): PopupContainerStyle {
    // Uses the error outline color as the fill, with the focused error outline as the border.
    return PopupStyle(
        backgroundColor = JewelTheme.globalColors.outlines.error,
        borderColor = JewelTheme.globalColors.outlines.focusedError,
    )
}

@Composable
private fun InfoPopupStyle(): PopupContainerStyle {
    return PopupStyle(
        backgroundColor = JewelTheme.globalColors.panelBackground,
        borderColor = JewelTheme.globalColors.borders.normal,
    )
}

@Composable
private fun PopupStyle(backgroundColor: Color, borderColor: Color): PopupContainerStyle {
    val tooltipColors = JewelTheme.tooltipStyle.colors
    val tooltipMetrics = JewelTheme.tooltipStyle.metrics

    // Of these metrics, only the shadow size and border width are read when drawing the popup.
    return PopupContainerStyle(
        isDark = JewelTheme.isDark,
        colors =
        PopupContainerColors(
            background = backgroundColor,
            border = borderColor,
            shadow = tooltipColors.shadow,
        ),
        metrics =
        PopupContainerMetrics(
            tooltipMetrics.cornerSize,
            PaddingValues(0.dp, 0.dp),
            tooltipMetrics.contentPadding,
            DpOffset.Zero,
            tooltipMetrics.shadowSize,
            tooltipMetrics.borderWidth,
        ),
    )
}
