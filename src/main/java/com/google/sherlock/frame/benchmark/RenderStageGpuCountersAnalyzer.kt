package com.google.sherlock.frame.benchmark

/**
 * Calculates statistics for GPU counters per [RenderStage].
 */
object RenderStageGpuCountersAnalyzer {

    /**
     * The generated equals and hashCode compare renderStages by array identity, not by element
     * contents, so two samples with equal stages are unequal.
     */
    data class Sample(
        /** Counter statistics for each render stage. */
        val renderStages: Array<RenderStageGpuCounters>,
        val surfaceFlingerEventsNumber: Long,
    )

    data class RenderStageGpuCounters(
        val type: RenderStageType,
        /** Statistics of each counter, keyed by counter id. */
        val counterValues: Map<Long, CounterValue>,
    )

    data class CounterValue(
        val average: Double,
        val min: Double,
        val max: Double,
        val sum: Double,
    )

    /**
     * Analyses GPU profiling data from a Perfetto trace for render stages.
     *
     * @param perfettoFilename The path to the Perfetto trace file.
     * @return A list of [Sample] objects; currently always empty.
     */
    suspend fun analyze(perfettoFilename: String): List<Sample> {
        return emptyList()
    }
}
