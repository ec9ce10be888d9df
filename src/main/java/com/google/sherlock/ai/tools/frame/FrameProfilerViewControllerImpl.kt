package com.google.sherlock.ai.tools.frame

import com.android.tools.sherlock.common.ai.EditorTabRegistry
import com.android.tools.sherlock.common.ai.frame.FrameCaptureInfo
import com.android.tools.sherlock.common.ai.frame.FrameCaptureView
import com.android.tools.sherlock.common.ai.frame.FrameProfilerToolException
import com.android.tools.sherlock.common.ai.frame.FrameProfilerViewController
import com.android.tools.sherlock.common.ai.frame.FrameQueryKind
import com.android.tools.sherlock.common.ai.frame.FrameQueryResult
import com.android.tools.sherlock.common.ai.frame.FrameSetViewResult
import com.android.tools.sherlock.common.ai.frame.FrameViewChange
import com.google.sherlock.frame.editor.GfxrCaptureFileEditor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Project-scoped [FrameProfilerViewController]: resolves a capture id against the open editor
 * tabs and delegates view inspection/modification to the capture model.
 */
class FrameProfilerViewControllerImpl(private val project: Project) : FrameProfilerViewController {

    /**
     * The capture-editor tabs visible right now, in the order they are displayed. Replaceable; the
     * production source is the [DefaultEditorSource] installed at construction.
     */
    internal var editorSource: EditorSource = DefaultEditorSource(project)

    /** Issues and remembers the capture ids for each open tab. */
    private val tabRegistry =
        EditorTabRegistry<Any>(
            noun = "capture",
            missingMessage = { id -> "No open capture has the id '$id'." }
        )

    /** Records the user's newly selected capture tab. */
    internal fun onTabSelected(key: Any) {
        tabRegistry.onSelected(key)
    }

    override suspend fun listOpenCaptures(): List<FrameCaptureInfo> = withContext(Dispatchers.EDT) {
        openCaptures().map { it.second }
    }

    override suspend fun getView(captureId: String?): FrameCaptureView {
        // Only the lookup is switched to the EDT. The readers below run in the caller's context.
        val target = resolveCapture(captureId)
        val models = target.first.models
        val timeline = models.timeline
        // Computed once and reused by both the view and the summary.
        val tasks = FrameViewReader.taskStates(timeline)
        return FrameCaptureView(
            capture = target.second,
            state = FrameViewReader.viewState(models),
            tasks = tasks,
            summary = FrameViewReader.summary(models, tasks)
        )
    }

    override suspend fun query(
        captureId: String?,
        kind: FrameQueryKind,
        names: List<String>
    ): FrameQueryResult {
        val target = resolveCapture(captureId)
        val section = FrameReportReader.section(target.first.models, kind, names)
        return FrameQueryResult(capture = target.second, section = section)
    }

    override suspend fun setView(captureId: String?, change: FrameViewChange): FrameSetViewResult =
        withContext(Dispatchers.EDT) {
            // Calls findTarget directly because this block is already on the EDT. Resolving,
            // applying and reading the new state happen in one EDT pass, so the returned state
            // reflects this change.
            val target = findTarget(captureId)
            val models = target.first.models
            val applied = FrameViewWriter.apply(models, change, fileName = target.second.name)
            FrameSetViewResult(
                capture = target.second,
                applied = applied.changes,
                warnings = applied.warnings,
                state = FrameViewReader.viewState(models)
            )
        }

    /** Resolves the target capture on the EDT. */
    private suspend fun resolveCapture(captureId: String?): Pair<CaptureTab, FrameCaptureInfo> =
        withContext(Dispatchers.EDT) { findTarget(captureId) }

    /** Picks the target tab using the capture-id registry; must run on the EDT. */
    private fun findTarget(captureId: String?): Pair<CaptureTab, FrameCaptureInfo> {
        val open = openCaptures()
        // An explicit id wins over selection and visibility, and it is matched against the ids
        // issued for this same snapshot.
        if (captureId != null) {
            return open.firstOrNull { it.second.captureId == captureId }
                ?: throw FrameProfilerToolException(tabRegistry.missingMessage(captureId))
        }
        // Checked before the default-target lookup so that "nothing open" and "several open, none
        // selected" give different messages.
        if (open.isEmpty()) {
            throw FrameProfilerToolException(NO_OPEN_CAPTURE_MESSAGE)
        }
        // The registry decides which entry is the default target. With tabs open but none flagged,
        // the call fails instead of guessing a tab.
        return open.firstOrNull { it.second.isDefaultTarget }
            ?: throw FrameProfilerToolException(NO_DEFAULT_TARGET_MESSAGE)
    }

    /** The open capture tabs paired with their issued capture ids; must run on the EDT. */
    private fun openCaptures(): List<Pair<CaptureTab, FrameCaptureInfo>> {
        // Taken once per call so the ids, visibility and selection all describe the same moment.
        val snapshot = editorSource.snapshot()
        val entries =
            tabRegistry.list(
                EditorTabRegistry.Snapshot(
                    tabs = snapshot.tabs.map { EditorTabRegistry.Snapshot.Tab(it.key, it.name) },
                    visibleKeys = snapshot.visibleKeys,
                    selectedKey = snapshot.selectedKey
                )
            )
        // Pairs tabs and registry entries by position, so the registry must return one entry per
        // tab in snapshot order; if the lengths differ, zip drops the extras silently.
        return snapshot.tabs.zip(entries) { tab, entry ->
            tab to
                FrameCaptureInfo(
                    captureId = entry.id,
                    path = tab.path,
                    name = tab.name,
                    isDefaultTarget = entry.isDefaultTarget,
                    tabPlacement = entry.tabPlacement
                )
        }
    }

    /** One open capture tab: its editor identity, file facts, and capture model. */
    interface CaptureTab {
        val key: Any
        val path: String
        val name: String
        val models: FrameCaptureModels
    }

    /**
     * Read-only view of the editor tabs at one moment, including their visibility and selection.
     */
    class EditorSnapshot(val tabs: List<CaptureTab>, val visibleKeys: Set<Any>, val selectedKey: Any?)

    /** Where the controller reads open capture tabs and their visibility/selection. */
    interface EditorSource {
        fun snapshot(): EditorSnapshot
    }

    /** Reports a newly selected capture tab to the project's controller. */
    class SelectionListener(private val project: Project) : FileEditorManagerListener {
        override fun selectionChanged(event: FileEditorManagerEvent) {
            // Selections of non-capture editors are ignored. The editor itself is the key,
            // matching EditorCaptureTab.key, so the registry sees the same identity.
            val selected = event.newEditor as? GfxrCaptureFileEditor ?: return
            val controller =
                FrameProfilerViewController.getInstance(project)
                    // Does nothing when the project's controller is some other implementation.
                    as? FrameProfilerViewControllerImpl ?: return
            controller.onTabSelected(selected)
        }
    }

    /** Snapshots the real open capture-editor tabs, the default production source. */
    private class DefaultEditorSource(private val project: Project) : EditorSource {
        override fun snapshot(): EditorSnapshot {
            val manager = FileEditorManager.getInstance(project)
            val tabs = manager.allEditors.filterIsInstance<GfxrCaptureFileEditor>().map(::EditorCaptureTab)
            // Selected editors in every split count as visible, while the selected editor is the
            // single focused one.
            val visible = manager.selectedEditors.filterIsInstance<GfxrCaptureFileEditor>().toSet()
            // Null when the focused editor is not a capture editor.
            val selected = manager.selectedEditor as? GfxrCaptureFileEditor
            return EditorSnapshot(tabs, visible, selected)
        }
    }

    /** Adapts an open capture-editor tab to [CaptureTab]; the editor is its own key. */
    private class EditorCaptureTab(val editor: GfxrCaptureFileEditor) : CaptureTab {
        override val key: Any
            get() = editor

        override val path: String
            get() = editor.file.path

        override val name: String
            get() = editor.file.name

        /**
         * Calls FrameCaptureModels.from on every read, so callers keep the result in a local.
         */
        override val models: FrameCaptureModels
            get() = FrameCaptureModels.from(editor.model.captureExplorerModel)
    }

    private companion object {
        const val NO_OPEN_CAPTURE_MESSAGE =
            "No GFXR capture is open. Ask the user to open a .gfxr capture first."
        const val NO_DEFAULT_TARGET_MESSAGE =
            "Several captures are open and none is selected."
    }
}
