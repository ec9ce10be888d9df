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

// Distance a region block starts to the left of its node's indent.
private val BLOCK_CHEVRON_GAP = 4.dp

/**
 * Renders nested/contiguous [markerPath] entries as multiple vertical color blocks.
 * Each block begins at its node's indent and widens to the next block's start
 * (the last extends to the content end). Renders a dot for point markers.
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
    if (markerPath.isEmpty()) this
    else
        drawBehind {
            val indent = metrics.indentSize * elem.depth
            // Leaves have no chevron, so their label starts right at the indent.
            val chevronOffset = if (elem is Tree.Element.Node) CHEVRON_WIDTH + metrics.chevronContentGap else 0.dp
            val contentStart = indent + chevronOffset // dp where the label would start
            val node = elem.data

            // A leaf's own point marker is the deepest path entry; it is drawn
            // as a dot, so peel it off the region list. Only leaves are point markers.
            val pointMarker = node.takeIf { elem is Tree.Element.Leaf && it.marker != null }
            // This assumes the leaf's own marker is the last path entry; it becomes a dot instead
            // of a block.
            val regions = if (pointMarker == null) markerPath else markerPath.dropLast(1)

            // Blocks are drawn relative to the label start, so starts are usually negative. For
            // example, with indentSize 10dp, a leaf at depth 3 has contentStart 30dp; a marked
            // node at depth 1 starts at 10 - 4 - 30 = -24dp.
            val blockStarts = regions.map { blockStart(metrics, contentStart, it) }
            // Extend the last block through the list's end padding.
            val rowEnd = size.width + metrics.simpleListItemMetrics.innerPadding.calculateEndPadding(layoutDirection).toPx()

            regions.forEachIndexed { i, markedNode ->
                val isOwnMarker = markedNode.id == node.id
                val color = markedNode.marker?.color
                val blockLineColor = color?.visibleLineColor(isDark) ?: uncoloredLineColor
                val left = blockStarts[i]
                // Each block reaches the next block's start, so nested blocks tile without gaps.
                // The last one runs to rowEnd.
                val blockWidth = (blockStarts.getOrNull(i + 1) ?: rowEnd) - left
                // Tints are skipped on selected rows so the selection highlight stays visible. The
                // left line is still drawn.
                if (showBackgrounds && !isSelected) {
                    // Uncolored markers tint with gray so the region still reads.
                    val tint = blockTint(color ?: Color.Gray, isDark, isOwnMarker)
                    drawRect(tint, topLeft = Offset(left, 0f), size = Size(blockWidth, size.height))
                    // Thin full-width top edge on the marker's own row.
                    if (isOwnMarker) {
                        drawRect(blockLineColor, topLeft = Offset(left, 0f), size = Size(blockWidth, 1.dp.toPx()))
                    }
                }
                // The marker's own row gets a thicker line than its descendants.
                val lineWidth = if (isOwnMarker) 5.dp else 2.dp
                drawRect(
                    blockLineColor,
                    topLeft = Offset(left, 0f),
                    size = Size(lineWidth.toPx(), size.height),
                )
            }

            // Point marker: filled dot centered vertically in the row; thin ring if uncolored.
            if (pointMarker != null) {
                val radius = 4.dp.toPx()
                // Adding the radius puts the dot's left edge at the block start instead of its
                // center.
                val centerX = blockStart(metrics, contentStart, pointMarker) + radius
                val center = Offset(centerX, this.center.y)
                when (val dotColor = pointMarker.marker?.color) {
                    null -> drawCircle(uncoloredPointColor, radius, center, style = Stroke(width = 1.5.dp.toPx()))
                    else -> drawCircle(dotColor.visibleLineColor(isDark), radius, center)
                }
            }
        }

/**
 * Low-alpha tint of the marker color (headers 0.2/0.26, children 0.12/0.16 for
 * dark/light themes). Sets the OKLab lightness to L=0.6 while keeping the color's
 * a/b so a dark marker still tints instead of disappearing; the header exceeds
 * the child alpha.
 */
private fun blockTint(color: Color, isDark: Boolean, isHeader: Boolean): Color {
    val alpha =
        when {
            isDark && isHeader -> 0.20f
            isDark -> 0.12f
            isHeader -> 0.26f
            else -> 0.16f
        }
    val ok = color.convert(ColorSpaces.Oklab)
    // In Oklab the red, green and blue channels hold L, a and b. Fixing L at 0.6 keeps hue and
    // chroma at a uniform lightness.
    return Color(0.6f, ok.green, ok.blue, alpha, ColorSpaces.Oklab)
        .convert(ColorSpaces.Srgb)
}

/**
 * Fully-opaque variant the left block / dot draws with; darkens very light colors
 * in the light theme and lightens very dark ones in the dark theme.
 */
private fun Color.visibleLineColor(isDark: Boolean): Color {
    val opaque = copy(alpha = 1f)
    return when {
        // Near-white lines vanish on light themes and near-black ones on dark themes, so these are
        // pulled toward contrast.
        !isDark && opaque.luminance() > 0.75f -> lerp(opaque, Color.Black, 0.35f)
        isDark && opaque.luminance() < 0.05f -> lerp(opaque, Color.White, 0.4f)
        else -> opaque
    }
}

/** Left px of a region block: (indent - gap - contentStart). */
private fun DrawScope.blockStart(metrics: LazyTreeMetrics, contentStart: Dp, markedNode: CommandTreeNode): Float =
    (metrics.indentSize * markedNode.id.depth - BLOCK_CHEVRON_GAP - contentStart).toPx()
