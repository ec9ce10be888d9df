/*
 * Checks Statistics.calculateEstimatedAverage: the mean, and a Student's t margin of error at the
 * chosen confidence level, 0.95 by default. Inputs with fewer than two values get a margin of 0.
 * It also checks the nanosecond-to-millisecond conversion.
 */
package com.android.tools.sherlock.common.stats

import com.android.tools.sherlock.common.stats.Statistics.ConfidenceLevel
import kotlin.test.assertEquals
import org.junit.Test

class StatisticsTest {
  @Test
  fun marginIsStudentsTIntervalAndDegenerateSamplesHaveNone() {
    // Mean 3, sample standard deviation sqrt(2.5); t(0.975, 4) = 2.776445.
    val estimate = Statistics.calculateEstimatedAverage(listOf(1.0, 2.0, 3.0, 4.0, 5.0))
    assertEquals(3.0, estimate.average)
    assertEquals(2.776445 * sqrt(2.5 / 5), estimate.marginOfError, 1e-5)
    // The default confidence level when none is passed.
    assertEquals(0.95, estimate.confidenceLevel)
    // t(0.995, 1) = 63.65674 for two values 1 apart: s / sqrt(n) = 0.5.
    assertEquals(63.65674 * 0.5, Statistics.calculateEstimatedAverage(listOf(1.0, 2.0), ConfidenceLevel.NINETY_NINE).marginOfError, 1e-3)
    // A single value is its own average, with no margin.
    assertEquals(Statistics.EstimatedAverage(7.0, 0.0, 0.95), Statistics.calculateEstimatedAverage(listOf(7.0)))
    // An empty list gives an average and margin of 0 instead of failing.
    assertEquals(Statistics.EstimatedAverage(0.0, 0.0, 0.95), Statistics.calculateEstimatedAverage(emptyList()))
    // nsToMs divides both the average and the margin by 1,000,000 and keeps the level: 2,000,000
    // ns becomes 2 ms, and 500,000 becomes 0.5.
    assertEquals(Statistics.EstimatedAverage(2.0, 0.5, 0.95), Statistics.EstimatedAverage(2_000_000.0, 500_000.0, 0.95).nsToMs())
  }

  private fun sqrt(x: Double) = kotlin.math.sqrt(x)
}
