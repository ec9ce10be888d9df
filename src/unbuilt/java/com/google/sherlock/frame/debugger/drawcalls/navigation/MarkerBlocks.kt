/*
 * Paints colored marker bands behind the rows of a command navigator tree. The row modifier finds
 * each enclosing marker's left edge from that marker's depth, then paints a tinted fill, a
 * vertical edge line and, on the marker's own row, a top line for each band. A leaf that itself
 * carries a marker gets a dot instead of a band. Helpers clamp node colors into Compose colors,
 * derive translucent fills at one fixed Oklab lightness, and nudge line colors so they stay
 * visible on light and dark themes.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.lazy.tree.Tree
import org.jetbrains.jewel.ui.component.styling.LazyTreeMetrics

/**
 * Space kept between a block's left edge and the indent of the node that owns the marker;
 * blockStart subtracts it from every edge.
 */
private val BLOCK_CHEVRON_GAP = 4.dp

/**
 * Draws the marker blocks for [markerPath] behind one navigator tree row.
 *
 * Every block gets a line at its left edge. When [showBackgrounds] is set and the row is not
 * selected, blocks also get a tinted fill, and the marker's own row gets a line along its top.
 * A leaf carrying a marker draws that marker as a point instead of a block.
 */
internal fun Modifier.markerBlocks(
    markerPath: List<CommandTreeNode>,
    elem: Tree.Element<CommandTreeNode>,
    isSelected: Boolean,
    showBackgrounds: Boolean,
    metrics: LazyTreeMetrics,
    isDark: Boolean,
    uncoloredLineColor: Color,
    uncoloredPointColor: Color,
): Modifier =
    if (markerPath.isEmpty()) {
        this
    } else {
        drawBehind {
            // The canvas origin is taken as the row's content start, past indent and chevron;
            // blockStart subtracts contentStart, so blocks of shallower markers get negative x.
            // Example: indentSize 10dp, a leaf at depth 3 gives contentStart 30dp, and a marker at
            // depth 1 starts at 10 - 4 - 30 = -24dp.
            val indentStart = metrics.indentSize * elem.depth
            val chevronSpace = if (elem is Tree.Element.Node) CHEVRON_WIDTH + metrics.chevronContentGap else 0.dp
            val contentStart = indentStart + chevronSpace
            val node = elem.data
            // A leaf carrying a marker draws it as a point (dot) and gets NO block.
            val pointMarker = node.takeIf { elem is Tree.Element.Leaf && it.marker != null }

            // When the row draws a point, the last path entry is dropped from the blocks so that
            // marker is not painted twice.
            val blockMarkers = if (pointMarker == null) markerPath else markerPath.dropLast(1)
            val blockStarts = blockMarkers.map { blockStart(metrics, contentStart, it) }
            // Adding the end inner padding lets the innermost block run past the padded content to
            // the row's visible edge.
            val rowEnd = size.width + metrics.simpleListItemMetrics.innerPadding.calculateEndPadding(layoutDirection).toPx()

            blockMarkers.forEachIndexed { i, marker ->
                val isOwnMarker = marker.id == node.id
                val markerColor = marker.marker?.color?.toComposeColor()
                val lineColor = markerColor?.let { visibleLineColor(it, isDark) } ?: uncoloredLineColor
                val start = blockStarts[i]
                // Each block ends where the next, more nested block starts, so nested blocks sit
                // side by side instead of stacking.
                val end = blockStarts.getOrNull(i + 1) ?: rowEnd
                val width = end - start
                // Uncolored markers are tinted gray.
                val tint = markerColor ?: Color.Gray
                // Fills and the top line are skipped on the selected row, leaving only the edge
                // lines over the selection highlight.
                if (showBackgrounds && !isSelected) {
                    drawRect(
                        color = blockTint(tint, isDark, isOwnMarker),
                        topLeft = Offset(start, 0f),
                        size = Size(width, size.height),
                    )
                    if (isOwnMarker) {
                        drawRect(
                            color = lineColor,
                            topLeft = Offset(start, 0f),
                            size = Size(width, 1.dp.toPx()),
                        )
                    }
                }
                // The row's own marker gets a thick 5dp edge, while enclosing markers get a thin
                // 2dp one.
                val lineWidth = if (isOwnMarker) 5.dp else 2.dp
                drawRect(
                    color = lineColor,
                    topLeft = Offset(start, 0f),
                    size = Size(lineWidth.toPx(), size.height),
                )
            }

            if (pointMarker != null) {
                // Colored points are filled; uncolored points are drawn as an outline.
                val radius = 4.dp.toPx()
                // The dot's left side sits on the block edge, so its center is one radius to the
                // right and vertically centered in the row.
                val dotCenter = Offset(blockStart(metrics, contentStart, pointMarker) + radius, center.y)
                val markerColor = pointMarker.marker?.color?.toComposeColor()
                if (markerColor == null) {
                    drawCircle(
                        color = uncoloredPointColor,
                        radius = radius,
                        center = dotCenter,
                        style = Stroke(1.5.dp.toPx()),
                    )
                } else {
                    drawCircle(
                        color = visibleLineColor(markerColor, isDark),
                        radius = radius,
                        center = dotCenter,
                    )
                }
            }
        }
    }

/**
 * Each channel is clamped to 0..1 so out-of-range node values never reach the Color constructor.
 */
private fun CommandTreeNode.Color.toComposeColor(): Color =
    Color(
        red = r.coerceIn(0f, 1f),
        green = g.coerceIn(0f, 1f),
        blue = b.coerceIn(0f, 1f),
        alpha = a.coerceIn(0f, 1f),
    )

private fun blockTint(
    color: Color,
    isDark: Boolean,
    isHeader: Boolean,
): Color {
    // Header here means the marker's own row, which gets a stronger fill; the dark theme uses
    // lower alphas than the light one.
    val alpha =
        when {
            isDark && isHeader -> 0.20f
            isDark -> 0.12f
            isHeader -> 0.26f
            else -> 0.16f
        }
    // In Oklab, green and blue hold the a and b channels; keeping them while forcing lightness to
    // 0.6 gives every tint the same brightness with its original hue and chroma.
    val hsl = color.convert(ColorSpaces.Oklab)
    return Color(0.6f, hsl.green, hsl.blue, alpha, ColorSpaces.Oklab).convert(ColorSpaces.Srgb)
}

private fun visibleLineColor(
    color: Color,
    isDark: Boolean,
): Color {
    // Alpha is forced to 1 so translucent marker colors still give solid lines.
    val opaque = color.copy(alpha = 1f)
    return when {
        // On a light theme, colors brighter than 0.75 luminance are pulled 35% toward black, so
        // pure white becomes a visible gray; on a dark theme, colors below 0.05 are pulled 40%
        // toward white.
        !isDark && opaque.luminance() > 0.75f -> lerp(opaque, Color.Black, 0.35f)
        isDark && opaque.luminance() < 0.05f -> lerp(opaque, Color.White, 0.40f)
        else -> opaque
    }
}

/**
 * Canvas-local left edge of the block for [markedNode].
 */
private fun DrawScope.blockStart(
    metrics: LazyTreeMetrics,
    contentStart: Dp,
    markedNode: CommandTreeNode,
): Float {
    // Depth comes from the marked node's id rather than from the row, so every row inside a marker
    // gets the same edge.
    val indent = metrics.indentSize * markedNode.id.depth
    return (indent - BLOCK_CHEVRON_GAP - contentStart).toPx()
}
