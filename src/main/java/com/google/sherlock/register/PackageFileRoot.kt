package com.google.sherlock.register

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.VisibleForTesting

/** The top-level schema defining a package file. */
@Serializable
@VisibleForTesting
internal data class PackageFileRoot(
  /** The format version of this package file. */
  val formatVersion: Int,
  /** The list of packages in this file. */
  val packages: List<PackageDetails>? = null,
)
