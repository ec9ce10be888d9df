/*
 * Turns a list of samples into a mean with a confidence margin. calculateEstimatedAverage computes
 * the sample mean and variance, then asks studentTQuantile for the two-sided critical value. The
 * quantile is found by bisection on studentTCdf, which evaluates the t distribution through
 * regularizedIncompleteBeta, itself built on lnGamma. Everything here is pure computation with no
 * shared state.
 */
package com.android.tools.sherlock.common.stats

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sqrt
import kotlinx.serialization.Serializable

/** Estimates of a mean from samples, with a confidence interval from Student's t distribution. */
object Statistics {
  /**
   * The confidence as a fraction; calculateEstimatedAverage turns it into the upper tail point 1 -
   * (1 - value) / 2.
   */
  enum class ConfidenceLevel(val value: Double) {
    NINETY(0.90),
    NINETY_FIVE(0.95),
    NINETY_NINE(0.99),
  }

  /**
   * The sample mean [average] and the half-width [marginOfError] of its confidence interval at
   * [confidenceLevel] (a fraction, e.g. 0.95): the true mean lies in average ± marginOfError.
   */
  @Serializable
  data class EstimatedAverage(val average: Double, val marginOfError: Double, val confidenceLevel: Double) {
    /** The same estimate with nanoseconds turned into milliseconds. */
    fun nsToMs(): EstimatedAverage = copy(average = average / 1_000_000.0, marginOfError = marginOfError / 1_000_000.0)
  }

  /**
   * The mean of [values] with the margin t(n-1) * s / sqrt(n). No values give 0 ± 0 and one value
   * gives that value ± 0, since there is no spread to measure.
   */
  fun calculateEstimatedAverage(values: List<Double>, confidence: ConfidenceLevel = ConfidenceLevel.NINETY_FIVE): EstimatedAverage {
    val n = values.size
    if (n == 0) return EstimatedAverage(0.0, 0.0, confidence.value)
    val average = values.sum() / n
    if (n == 1) return EstimatedAverage(average, 0.0, confidence.value)
    // Dividing by n - 1 gives the unbiased sample variance; e.g. samples 1, 2, 3 have mean 2 and
    // variance (1 + 0 + 1) / 2 = 1.
    val variance = values.sumOf { (it - average) * (it - average) } / (n - 1)
    // Two-sided, so at 0.95 the 0.975 quantile is taken, with n - 1 degrees of freedom; for the
    // three samples above the margin is about 4.303 * sqrt(1 / 3), roughly 2.48.
    val margin = studentTQuantile(1.0 - (1.0 - confidence.value) / 2.0, (n - 1).toDouble()) * sqrt(variance / n)
    return EstimatedAverage(average, margin, confidence.value)
  }

  /** The [p] quantile (p > 0.5) of Student's t distribution with [df] degrees of freedom, by bisection of its CDF. */
  internal fun studentTQuantile(p: Double, df: Double): Double {
    // The bracket starts at [0, 1] and its upper end doubles until the CDF reaches p; since the
    // CDF at 0 is 0.5, p must be above 0.5 for the root to lie in it.
    var low = 0.0
    var high = 1.0
    while (studentTCdf(high, df) < p) high *= 2
    // 200 halvings shrink the bracket far below double precision, so the loop has a fixed cost
    // instead of a tolerance test.
    repeat(200) {
      val mid = (low + high) / 2
      if (studentTCdf(mid, df) < p) low = mid else high = mid
    }
    return (low + high) / 2
  }

  /** P(T <= t) for t >= 0: 1 - I_x(df/2, 1/2) / 2 with x = df / (df + t²). */
  private fun studentTCdf(t: Double, df: Double): Double = 1.0 - 0.5 * regularizedIncompleteBeta(df / (df + t * t), df / 2, 0.5)

  /** I_x(a, b), from its continued fraction (modified Lentz). */
  private fun regularizedIncompleteBeta(x: Double, a: Double, b: Double): Double {
    // Outside (0, 1) the function returns its limits 0 and 1 directly.
    if (x <= 0.0) return 0.0
    if (x >= 1.0) return 1.0
    // The prefactor x^a (1 - x)^b / B(a, b), computed in log space so that large a or b don't
    // overflow.
    val front = exp(lnGamma(a + b) - lnGamma(a) - lnGamma(b) + a * ln(x) + b * ln(1 - x))
    // The fraction converges fast for x < (a + 1) / (a + b + 2); otherwise use the symmetry I_x(a, b) = 1 - I_{1-x}(b, a).
    if (x > (a + 1) / (a + b + 2)) return 1.0 - regularizedIncompleteBeta(1 - x, b, a)
    // Lentz's method divides by c and d; any value that comes near zero is replaced by this tiny
    // number to avoid dividing by zero.
    val tiny = 1e-300
    var c = 1.0
    var d = 1.0 - (a + b) * x / (a + 1)
    if (abs(d) < tiny) d = tiny
    d = 1 / d
    var f = d
    for (m in 1..300) {
      // Each m contributes one even term (step 0) and one odd term (step 1) of the continued
      // fraction.
      for (step in 0..1) {
        val numerator =
          if (step == 0) m * (b - m) * x / ((a + 2 * m - 1) * (a + 2 * m))
          else -(a + m) * (a + b + m) * x / ((a + 2 * m) * (a + 2 * m + 1))
        d = 1 + numerator * d
        if (abs(d) < tiny) d = tiny
        c = 1 + numerator / c
        if (abs(c) < tiny) c = tiny
        d = 1 / d
        f *= c * d
      }
      // Stops once the last factor changes f by less than about 1e-15 relatively; otherwise at
      // most 300 rounds are run.
      if (abs(c * d - 1) < 1e-15) break
    }
    // The fraction's value times the prefactor, divided by a, gives I_x(a, b).
    return front * f / a
  }

  /** ln Γ(x) for x > 0 (Lanczos). */
  private fun lnGamma(x: Double): Double {
    // Tabulated coefficients; each is divided in turn by x + 1, x + 2 and so on, because ++y
    // increments before the division.
    val coefficients =
      doubleArrayOf(76.18009172947146, -86.50532032941677, 24.01409824083091, -1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5)
    var y = x
    val tmp = x + 5.5 - (x + 0.5) * ln(x + 5.5)
    var series = 1.000000000190015
    for (coefficient in coefficients) series += coefficient / ++y
    return -tmp + ln(2.5066282746310005 * series / x)
  }
}
