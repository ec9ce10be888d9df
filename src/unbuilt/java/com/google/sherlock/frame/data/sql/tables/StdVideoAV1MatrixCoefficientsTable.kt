/*
 * Names an EnumTable StdVideoAV1MatrixCoefficients, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1MatrixCoefficientsTable : EnumTable("StdVideoAV1MatrixCoefficients")
