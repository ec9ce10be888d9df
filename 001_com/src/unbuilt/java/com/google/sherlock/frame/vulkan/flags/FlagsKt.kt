@file:JvmName("FlagsKt")

package com.google.sherlock.frame.vulkan.flags

import kotlin.enums.enumEntries

/** Constructs a [Flags] value using this [Flag]. */
fun <F : Flag> F.toFlags() = Flags<F>(value)

/** The empty flag mask. */
fun <F : Flag> emptyFlags() = Flags<F>(0)

/**
 * Returns a bitmask that contains all entries of the enum class [F].
 *
 * @see toFlags to create a flag mask from a single flag.
 */
inline fun <reified F> allFlags(): Flags<F> where F : Enum<F>, F : Flag {
  var mask = 0
  // Zero-valued entries add no bits, so an enum with only zero entries yields the empty mask.
  enumEntries<F>().forEach { entry -> mask = mask or entry.value }
  return Flags<F>(mask)
}

/**
 * With no arguments, this overload is picked over the vararg one.
 */
fun <F : Flag> flagsOf() = Flags<F>(0)

fun <F : Flag> flagsOf(f1: F) = Flags<F>(f1.value)

fun <F : Flag> flagsOf(vararg flags: F): Flags<F> {
  var mask = 0
  flags.forEach { mask = mask or it.value }
  return Flags<F>(mask)
}

/** Constructs a [Set] that contains all [F] sets of the [Flags] mask. */
inline fun <reified F> Flags<F>.toSet(): Set<F> where F : Enum<F>, F : Flag =
  enumEntries<F>().filter { it in this }.toSet()

/**
 * Constructs a [Set] that contains all **atomic non-zero** [F] sets of the [Flags] mask. When the
 * [Flags] mask is empty, the returned `Set` contains [F]'s enum entries which are also empty.
 */
inline fun <reified F> Flags<F>.toAtomicSet(): Set<F> where F : Enum<F>, F : Flag {
  // A zero-valued entry passes this filter only when the mask is empty.
  val entries = enumEntries<F>().filter { it in this }
  // Multi-bit entries are dropped so combined entries do not repeat their single-bit parts. For
  // example, mask 0b011 with entries 1, 2 and 3 gives {1, 2}.
  return if (isEmpty) entries.filter { it.value == 0 }.toSet()
  else entries.filter { it.value.countOneBits() == 1 }.toSet()
}
