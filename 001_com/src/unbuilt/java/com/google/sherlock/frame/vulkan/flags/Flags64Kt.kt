@file:JvmName("Flags64Kt")

package com.google.sherlock.frame.vulkan.flags

import kotlin.enums.enumEntries

/** Constructs a [Flags64] value using this [Flag64]. */
fun <F : Flag64> F.toFlags64() = Flags64<F>(value)

/** The empty flag mask. */
fun <F : Flag64> emptyFlags64() = Flags64<F>(0L)

/**
 * Returns a bitmask that contains all entries of the enum class [F].
 *
 * @see toFlags64 to create a flag mask from a single flag.
 */
inline fun <reified F> allFlags64(): Flags64<F> where F : Enum<F>, F : Flag64 {
  var mask = 0L
  // Zero-valued entries add no bits, so an enum with only zero entries yields the empty mask.
  enumEntries<F>().forEach { entry -> mask = mask or entry.value }
  return Flags64<F>(mask)
}

/**
 * With no arguments, this overload is picked over the vararg one.
 */
fun <F : Flag64> flags64Of() = Flags64<F>(0L)

fun <F : Flag64> flags64Of(f1: F) = Flags64<F>(f1.value)

fun <F : Flag64> flags64Of(vararg flags: F): Flags64<F> {
  var mask = 0L
  flags.forEach { mask = mask or it.value }
  return Flags64<F>(mask)
}

/** Constructs a [Set] that contains all [F] sets of the [Flags64] mask. */
inline fun <reified F> Flags64<F>.toSet(): Set<F> where F : Enum<F>, F : Flag64 =
  enumEntries<F>().filter { it in this }.toSet()

/**
 * Constructs a [Set] that contains all **atomic non-zero** [F] sets of the [Flags64] mask. When the
 * [Flags64] mask is empty, the returned `Set` contains [F]'s enum entries which are also empty.
 */
inline fun <reified F> Flags64<F>.toAtomicSet(): Set<F> where F : Enum<F>, F : Flag64 {
  // A zero-valued entry passes this filter only when the mask is empty.
  val entries = enumEntries<F>().filter { it in this }
  // Multi-bit entries are dropped so combined entries do not repeat their single-bit parts. For
  // example, mask 0b011 with entries 1, 2 and 3 gives {1, 2}.
  return if (isEmpty) entries.filter { it.value == 0L }.toSet()
  else entries.filter { it.value.countOneBits() == 1 }.toSet()
}
