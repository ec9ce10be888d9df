/*
 * Renders a graphics pipeline as a row of clickable stage nodes above a detail panel for the
 * selected stage. Both the bar and the panel read the selection from the model's selected state. A
 * click calls model.selectStage, and the view recomposes when that state changes. The model also
 * decides which stages are enabled and supplies shader viewer models, while the pipeline maps the
 * selection to a stage object whose type picks the panel. Nodes take their colors from the Jewel
 * theme, and a heavier black outline marks the selected one.
 */
package com.google.sherlock.frame.pipelines

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.sherlock.common.composables.ComponentWithInfoTooltip
import com.google.sherlock.frame.pipelines.rasterization.RasterizePanel
import com.google.sherlock.frame.pipelines.stages.ColorBlending
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.Rasterize
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.pipelines.vertexinput.VertexInputPanel
import com.google.sherlock.frame.shaders.ShaderViewer
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text

@Composable
fun PipelineStages(model: PipelineStagesModel) {
    val selected by model.selected.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(Constants.INTERNAL_SPACING)) {
        PipelineStagesBar(model)

        // getStage may yield null for the current selection; that case, like ColorBlending,
        // renders no panel below the bar.
        val stage = model.pipeline.getStage(selected)
        when (stage) {
            is VertexShader -> ShaderViewer(model.createShaderViewerModel(stage))
            is FragmentShader -> ShaderViewer(model.createShaderViewerModel(stage))
            is Rasterize -> RasterizePanel(stage)
            is VertexInput -> {
                // Rather than reusing the matched stage, the panel takes the first VertexInput in
                // the pipeline's stage list; if the list holds none, nothing is drawn.
                val vertexInputStage =
                    model.pipeline.stages.find { it is VertexInput } as VertexInput?
                vertexInputStage?.let { VertexInputPanel(it) }
            }
            // Color blending has no detail panel.
            is ColorBlending, null -> {}
            else -> {}
        }
    }
}

@Composable
private fun PipelineStagesBar(model: PipelineStagesModel) {
    val selectedStage by model.selected.collectAsState()

    // The row has a fixed total width and is centered in the full-width box, and SpaceBetween
    // spreads the nodes evenly across that width.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Row(
            modifier = Modifier.width(Constants.MAX_TOTAL_WIDTH),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Use enum entries
            StageDescription.entries.forEach { stage ->
                val name = stage.shortName
                val info = stage.longName
                // Enabled state comes from the model for each entry; a disabled node is greyed out
                // and ignores clicks, so selectStage is never called for it.
                val enabled = model.isEnabled(stage)
                val isSelected = stage == selectedStage

                Node(
                    text = name,
                    tooltip = info,
                    enabled = enabled,
                    selected = isSelected,
                    action = { model.selectStage(stage) },
                )
            }
        }
    }
}

@Composable
private fun Node(
    text: String,
    tooltip: String,
    enabled: Boolean,
    selected: Boolean,
    action: () -> Unit = {},
) {
    // Only the outline and text colors differ between enabled and disabled nodes; the background
    // is the panel background either way.
    val theme =
        if (enabled) {
            ThemeColors(
                outline = JewelTheme.globalColors.borders.normal,
                background = JewelTheme.globalColors.panelBackground,
                text = JewelTheme.globalColors.text.normal,
            )
        } else {
            ThemeColors(
                outline = JewelTheme.globalColors.borders.disabled,
                background = JewelTheme.globalColors.panelBackground,
                text = JewelTheme.globalColors.text.disabled,
            )
        }

    // Selection doubles the border width and replaces the theme outline with black, whether or not
    // the node is enabled.
    val outlineWidth =
        if (selected) Constants.NODE_BORDER_WIDTH * 2 else Constants.NODE_BORDER_WIDTH
    val outlineColor = if (selected) Color.Black else theme.outline
    Box(
        modifier =
            Modifier.width(Constants.NODE_WIDTH)
                .border(outlineWidth, outlineColor)
                .background(theme.background)
                .clickable(enabled = enabled) { action() },
        contentAlignment = Alignment.Center,
    ) {
        // Hovering over the short name shows the stage's long name as the tooltip.
        ComponentWithInfoTooltip(tooltip) {
            Text(text,
                modifier =
                    Modifier.padding(vertical = Constants.NODE_INNER_VERTICAL_PADDING),
                color = theme.text
            )
        }
    }
}
