package com.google.sherlock.frame.performance

import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoViewConfig
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.RenderStage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.jetbrains.annotations.VisibleForTesting

/**
 * Model for the timeline panel of the frame profiler.
 */
class TimelinePanelModel : BaseModel {
    /** Trace state reported by the Perfetto view once a trace has been loaded. */
    private val perfettoTraceState: MutableStateFlow<PerfettoTraceState?> =
        MutableStateFlow(null)

    /** Status of every task in the profiler pipeline, keyed by [TaskKind]. */
    private val _taskStatuses: MutableStateFlow<Map<TaskKind, TaskStatus>> =
        MutableStateFlow(TaskKind.entries.associateWith { TaskStatus() })

    /** The replay job currently running, or `null` when idle. */
    private val _replayJob: MutableStateFlow<Job?> = MutableStateFlow(null)

    /**
     * Run [step] unless [resultFile] is non-empty and at least as new as [sourceFile].
     *
     * Throws [CacheMissException] when the result is stale and [strategy] only allows cached results.
     */
    internal suspend inline fun executeIfSourceModified(
        sourceFile: File,
        resultFile: File,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        crossinline step: suspend () -> Unit,
    ) {
        // An empty result file counts as missing, and a result with the same timestamp as the
        // source counts as fresh. A cached result is used under every strategy.
        if (resultFile.exists() && resultFile.length() != 0L &&
            resultFile.lastModified() >= sourceFile.lastModified()
        ) {
            return
        }
        if (strategy == ExecutionStrategy.CACHE_ONLY) throw CacheMissException()
        status.step(label) { step() }
    }

    /**
     * Compute a value of type [T] and cache it as JSON in [resultFile].
     *
     * If the file is non-empty and at least as new as the source file, its decoded content is returned
     * instead. A cache file that fails to decode is deleted and the value is computed again.
     */
    private suspend inline fun <reified T> executeCachedJson(
        sourceFile: File,
        resultFile: File,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        crossinline compute: suspend () -> T,
    ): T {
        if (resultFile.exists() && resultFile.length() > 0L &&
            resultFile.lastModified() >= sourceFile.lastModified()
        ) {
            try {
                // prettyJson ignores unknown keys, so a cache file with extra fields still
                // decodes. Malformed JSON raises SerializationException, which is an
                // IllegalArgumentException, so it is caught here. Read errors propagate.
                return prettyJson.decodeFromString<T>(resultFile.readText())
            } catch (ex: IllegalArgumentException) {
                LOG.warn("Failed to decode cached JSON file ${resultFile.name}, invalidating cache", ex)
                // After the delete, CACHE_ONLY still throws below, so a corrupt cache becomes a
                // cache miss rather than a decode error.
                FileUtil.delete(resultFile)
            }
        }
        if (strategy == ExecutionStrategy.CACHE_ONLY) throw CacheMissException()
        return status.step(label) {
            val value = compute()
            // The file is written only after compute returns. A failed compute leaves no cache
            // file, so the next run computes again.
            withContext(Dispatchers.IO) { resultFile.writeText(prettyJson.encodeToString(value)) }
            value
        }
    }

    /**
     * Extract samples from the specified trace file.
     *
     * If there is an up-to-date samples file available on disk, the execution is skipped and that file is used.
     */
    private suspend inline fun <reified T> extractSamplesCached(
        perfettoFile: File,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        noinline analyze: suspend (String) -> T,
    ): T {
        val sourceFile = perfettoFile

        val samplesFile = artifactFile(perfettoFile, "_samples.json")
        val resultFile = samplesFile

        return executeCachedJson<T>(
            sourceFile = sourceFile,
            resultFile = resultFile,
            status = status,
            label = label,
            strategy = strategy,
        ) {
            analyze(perfettoFile.absolutePath)
        }
    }

    /**
     * Generate an intermediate analysis value from the collected samples.
     *
     * If there is an up-to-date stats file available on disk, the execution is skipped and that file is used.
     */
    private suspend inline fun <T, reified R> processStatsCached(
        perfettoFile: File,
        samples: List<T>,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        noinline process: suspend (List<T>) -> R,
    ): R {
        // Stats freshness is checked against the samples file, not the trace, so regenerating the
        // samples invalidates the stats. If the samples file does not exist, File.lastModified
        // returns 0 and any non-empty stats file counts as fresh.
        val samplesFile = artifactFile(perfettoFile, "_samples.json")
        val sourceFile = samplesFile

        val statsFile = artifactFile(perfettoFile, "_stats.json")
        val resultFile = statsFile

        return executeCachedJson<R>(
            sourceFile = sourceFile,
            resultFile = resultFile,
            status = status,
            label = label,
            strategy = strategy,
        ) {
            process(samples)
        }
    }

    /**
     * Generate a filtered copy of the Perfetto trace.
     *
     * If there is an up-to-date file available on disk, the execution is skipped and that file is used.
     */
    internal suspend fun generateFrameTimelineTrace(
        perfettoFile: File,
        status: TaskStatus,
        strategy: ExecutionStrategy,
    ): File {
        val sourceFile = perfettoFile

        val filteredPerfettoFile = artifactFile(perfettoFile, "_filtered.perfetto")
        val resultFile = filteredPerfettoFile

        // This uses the same freshness rule as executeIfSourceModified. It is inlined here because
        // the step returns the output file.
        val shouldSkip =
            resultFile.exists() && resultFile.length() != 0L &&
                resultFile.lastModified() >= sourceFile.lastModified()

        if (!shouldSkip) {
            if (strategy == ExecutionStrategy.CACHE_ONLY) throw CacheMissException()
            status.step("Filtering trace") {
                PerfettoTraceFilter().filterTraceByEntityIds(
                    originalFile = sourceFile,
                    sliceIdsByTrackId = null,
                    extractedArtifacts = extractFrameTimelineArtifacts(perfettoFile, status, strategy),
                    outputFile = filteredPerfettoFile,
                )
            }
        }

        return filteredPerfettoFile
    }

    fun cancelCollection() {
        // Cancel any in-flight replay job.
        _replayJob.value?.cancel()
        _replayJob.value = null
        // Mark unfinished tasks as cancelled.
        _taskStatuses.value.values.forEach { status ->
            if (status.status.value is ProgressState.InProgress || status.status.value is ProgressState.NotStarted) {
                status.status.value = ProgressState.Failure("Cancelled")
            }
        }
    }

    class CacheMissException : Exception("Task cache miss")

    companion object {
        val FRAME_PROFILER_PERFETTO_VIEW_CONFIG: PerfettoViewConfig = PerfettoViewConfig()

        internal val DEVICE_INIT_TIMEOUT: Duration = 30.seconds

        internal val INDIVIDUAL_BENCHMARK_TIMEOUT: Duration = 30.seconds

        private val prettyJson =
            kotlinx.serialization.json.Json {
                prettyPrint = true
                ignoreUnknownKeys = true
            }
        private val LOG by lazy { Logger.getInstance(TimelinePanelModel::class.java) }

        /**
         * Among frames with at least one render part, pick the last frame of the most common part count,
         * preferring the larger part count on ties.
         */
        @VisibleForTesting
        internal fun selectTimelineTargetFrame(perFrameRenderStages: List<List<RenderStage>>): List<RenderStage>? {
            // Part counts [2, 3, 2, 3, 0, 0, 0] give groups 2→2 frames, 3→2 frames and 0→3 frames.
            // Group 0 is dropped, the tie goes to 3, and the later 3-part frame is returned.
            // groupBy keeps input order, so "last" means last in the input. Input that is empty or
            // has only zero-part frames yields null.
            return perFrameRenderStages
                .groupBy { frame -> frame.sumOf { stage -> stage.parts.size } }
                .filterKeys { partCount -> partCount > 0 }
                .maxWithOrNull(
                    compareBy<Map.Entry<Int, List<List<RenderStage>>>> { it.value.size }.thenBy { it.key },
                )?.value
                ?.lastOrNull()
        }
    }
}
