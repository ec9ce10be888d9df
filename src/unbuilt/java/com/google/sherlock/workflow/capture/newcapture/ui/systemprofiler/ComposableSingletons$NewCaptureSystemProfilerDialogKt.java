/*
 * Holds the composable lambdas for the system profiler dialog's "Restore defaults" row as shared
 * static instances, so every composition reuses the same objects. The outer lambda renders a
 * FormRow and passes the inner lambda as that row's content, which draws the reset icon and its
 * label. The inner field must therefore be initialised first, and static fields are initialised in
 * declaration order. Both lambdas are reached through INSTANCE and its getters.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import com.google.sherlock.common.composables.FormLayoutsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.jewel.ui.component.IconKt;
import org.jetbrains.jewel.ui.component.TextKt;
import org.jetbrains.jewel.ui.icon.IntelliJIconKey;
import org.jetbrains.jewel.ui.icons.AllIconsKeys;
import org.jetbrains.jewel.ui.painter.PainterHint;

public final class ComposableSingletons$NewCaptureSystemProfilerDialogKt {
  @NotNull
  public static final ComposableSingletons$NewCaptureSystemProfilerDialogKt INSTANCE = new ComposableSingletons$NewCaptureSystemProfilerDialogKt();
  
  /**
   * Row content: reset icon followed by the "Restore defaults" label.
   */
  @NotNull
  private static Function3<RowScope, Composer, Integer, Unit> lambda$1012467122 = (Function3<RowScope, Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(-1012467122, false, (Function3<RowScope, Composer, Integer, Unit>) (RowScope $this$FormRow, Composer $composer, Integer $changed) -> {
     // Decides from the $changed flags whether to draw; when it declines, the else branch skips to
     // the group end and the earlier output stays on screen.
     if ($composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
        // Trace start and end bracket the body only while a composition trace is recording, and
        // the key and string identify this lambda in that trace.
        if (ComposerKt.isTraceInProgress()) {
           ComposerKt.traceEventStart(-1012467122, $changed, -1, "com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.ComposableSingletons$NewCaptureSystemProfilerDialogKt.lambda$-1012467122.<anonymous> (NewCaptureSystemProfilerDialog.kt:193)");
        }
        // The icon's content description is the same text as the label drawn next to it.
        IconKt.Icon_FHprtrg(AllIconsKeys.General.Reset, "Restore defaults", null, null, 0L, new PainterHint[0], $composer, 0x30 | IntelliJIconKey.$stable, 28);
        TextKt.Text_bAzTDeA("Restore defaults", null, 0L, 0L, null, null, null, 0L, null, 0, 0L, 0, false, 0, null, null, $composer, 6, 0, 65534);
        if (ComposerKt.isTraceInProgress()) {
           ComposerKt.traceEventEnd();
        }
     } else {
        $composer.skipToGroupEnd();
     }
     return Unit.INSTANCE;
  });
  
  /**
   * Form row wrapping the restore-defaults content.
   */
  @NotNull
  private static Function2<Composer, Integer, Unit> lambda$1471887410 = (Function2<Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(-1471887410, false, (Function2<Composer, Integer, Unit>) (Composer $composer, Integer $changed) -> {
     if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
        if (ComposerKt.isTraceInProgress()) {
           ComposerKt.traceEventStart(-1471887410, $changed, -1, "com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.ComposableSingletons$NewCaptureSystemProfilerDialogKt.lambda$-1471887410.<anonymous> (NewCaptureSystemProfilerDialog.kt:192)");
        }
        // Passes the inner row lambda as the content and null for the other parameters.
        FormLayoutsKt.FormRow(null, null, null, lambda$1012467122, $composer, 3072, 7);
        if (ComposerKt.isTraceInProgress()) {
           ComposerKt.traceEventEnd();
        }
     } else {
        $composer.skipToGroupEnd();
     }
     return Unit.INSTANCE;
  });
  
  @NotNull
  public final Function3<RowScope, Composer, Integer, Unit> getLambda$_1012467122$sherlock_plugin() {
    return lambda$1012467122;
  }
  
  @NotNull
  public final Function2<Composer, Integer, Unit> getLambda$_1471887410$sherlock_plugin() {
    return lambda$1471887410;
  }
}
