/*
 * Names an EnumTable StdVideoAV1InterpolationFilter, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1InterpolationFilterTable : EnumTable("StdVideoAV1InterpolationFilter")
