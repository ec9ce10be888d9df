package com.google.sherlock.common

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The text of this field as it is edited. */
fun TextFieldState.textStateFlow(scope: CoroutineScope): StateFlow<String> =
  snapshotFlow { text.toString() }.stateIn(scope, SharingStarted.Eagerly, text.toString())
