/*
 * Renders a read-only form describing a rasterization stage. RasterizePanel lays out two titled
 * sections, Section puts each body under a bold heading, and LabelledData draws each "label:
 * value" row. Depth bias shows either a placeholder or its three factors. Draw settings show enum
 * names and numbers, with the cull-mode flag set turned into one readable string.
 */
package com.google.sherlock.frame.pipelines.rasterization

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.frame.pipelines.stages.Rasterize
import com.google.sherlock.frame.vulkan.flags.VkCullModeFlagBits
import org.jetbrains.jewel.ui.component.Text

@Composable
fun RasterizePanel(rasterize: Rasterize) {
  FormColumn {
    Section("Depth Bias:") {
      // A null depthBias shows "Disabled" in place of the three factor rows.
      rasterize.depthBias.let { if (it == null) Text("Disabled") else DepthBias(it) }
    }
    Section("Draw Settings:") { DrawSettings(rasterize.drawSettings) }
  }
}

@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
  FormColumn {
    FormRow { Text(title, fontWeight = FontWeight.Bold) }
    // Indents the body 20 dp so its rows read as belonging to the heading above.
    Box(Modifier.padding(start = 20.dp)) { content() }
  }
}

@Composable
private fun LabelledData(label: String, data: String) {
  FormRow {
    Text("$label:")
    Text(data)
  }
}

@Composable
private fun DepthBias(depthBias: DepthBias) {
  FormColumn {
    LabelledData("Constant Factor", depthBias.constantFactor.toString())
    LabelledData("Clamp", depthBias.clamp.toString())
    LabelledData("Slope Factor", depthBias.slopeFactor.toString())
  }
}

@Composable
private fun DrawSettings(drawSettings: DrawSettings) {
  FormColumn {
    LabelledData("Polygon Mode", drawSettings.polygon.name)
    LabelledData(
      "Cull Mode",
      drawSettings.cull.let {
        // Empty or NONE-containing sets report NONE, and sets containing FRONT_AND_BACK report
        // that one name, both before any splitting into bits.
        if (it.isEmpty || it.contains(VkCullModeFlagBits.VK_CULL_MODE_NONE))
          "VK_CULL_MODE_NONE"
        else if (it.contains(VkCullModeFlagBits.VK_CULL_MODE_FRONT_AND_BACK))
          "VK_CULL_MODE_FRONT_AND_BACK"
        else
          // Split the set flags into their single-bit members and join their names.
          VkCullModeFlagBits.entries
            .filter { flag -> it.contains(flag) }
            .let { flags ->
              if (it.isEmpty) flags.filter { flag -> flag.value == 0 }.toSet() else flags
                .filter { flag -> Integer.bitCount(flag.value) == 1 }
                .toSet()
            }
            .joinToString(" | ") { flag -> flag.name }
      },
    )
    LabelledData("Front Face", drawSettings.frontFace.name)
    LabelledData("Line Width", drawSettings.lineWidth.toString())
  }
}
