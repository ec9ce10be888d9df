/*
 * Renders the settings form for launching an Android app, with every control bound to an
 * ApplicationLaunchOptionsModel. The model's flags are collected as Compose state, so changes in
 * the model recompose the form. The shared `enabled` flag gates each input. The form shows an
 * optional root warning, then package filter and package selection with a refresh button, then
 * activity choice, then free-form launch arguments.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.Dropdown
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.SpeedSearchableDropdown
import com.google.sherlock.common.models.DropdownModel
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextField
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/** Setup panel for launching an Android application. */
@Composable
fun ApplicationLaunchOptionsForm(model: ApplicationLaunchOptionsModel) {
  // Disabling this flag greys out every control in the form, including the refresh button.
  val enabled by model.isUiEnabled.collectAsState()
  val additionalArgsEnabled by model.additionalArgsEnabled.collectAsState()
  FormColumn {
    LaunchTargetSelection(enabled = enabled, model)
    // Args for application launch.
    LabeledFormRow(label = "Additional arguments:") {
      // Edits go straight into model.additionalArgs. The field is editable only when both flags
      // are true, so enabled = true with additionalArgsEnabled = false still disables it.
      TextField(
        state = model.additionalArgs,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled && additionalArgsEnabled,
        placeholder = { Text(text = "Args for 'am start'") },
      )
    }
  }
}

/** Selection for launch target (application package and activity). */
@Composable
private fun LaunchTargetSelection(enabled: Boolean, model: ApplicationLaunchOptionsModel) {
  // The warning row is composed only while this flag is true and disappears on the next
  // recomposition after it turns false.
  val showUnrootedNotice by model.showUnrootedNotice.collectAsState()

  FormColumn {
    // Unrooted description.
    if (showUnrootedNotice) {
      FormRow {
        Icon(key = AllIconsKeys.General.Warning, contentDescription = "Warning")
        Text(text = "Device not running as root. Run 'adb root' and refresh to profile non-debuggable apps.")
      }
    }

    // Select application package.
    LabeledFormRow(label = "Package:") {
      // Each filter option is shown by its toString(). The remembered lambda keeps the same
      // instance across recompositions.
      Dropdown(
        model = model.applicationModel.applicationFilterDropdownModel,
        displayString =
          remember { { applicationFilterOption -> applicationFilterOption.toString() } },
        modifier = Modifier.width(140.dp),
        selectedDisplayPrefix = { Icon(key = AllIconsKeys.General.Filter, contentDescription = "Filter packages") },
        enabled = enabled,
      )

      // Weighted within the enclosing form column.
      SpeedSearchableDropdown(
        model = model.applicationModel,
        displayString =
          remember { { selectedApplicationPackage -> selectedApplicationPackage.orEmpty() } },
        modifier = Modifier.weight(1f),
        enabled = enabled,
      )

      // Keying remember on the model rebuilds the click handler if a different model is passed in.
      IconButton(
        onClick = remember(model) { { model.refreshApplicationPackages() } },
        enabled = enabled,
      ) {
        Icon(key = AllIconsKeys.General.Refresh, contentDescription = "Refresh")
      }
    }

    // Select activity.
    LabeledFormRow(label = "Activity:") {
      // A null activity becomes an empty string before the model maps it to a display name.
      Dropdown(
        model = model.activityModel,
        displayString =
          remember(model) { { activityName -> model.getActivityDisplayName(activityName.orEmpty()) } },
        enabled = enabled,
      )
    }
  }
}
