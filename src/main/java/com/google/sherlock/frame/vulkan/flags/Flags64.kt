package com.google.sherlock.frame.vulkan.flags

import kotlin.enums.enumEntries

/**
 * Represents a **mask** of bitwise [64-bit flags][Flag64]. This is usually used for the type-safe
 * version of the Vulkan flags (represented as [Long] under the hood). Use [contains] to check if
 * [value] has a particular [Flag64].
 */
@JvmInline
value class Flags64<F : Flag64>(private val value: Long) {
  /**
   * A zero mask is the only one that contains a zero-valued flag, and an empty mask is contained
   * in every mask.
   */
  val isEmpty
    get() = value == 0L

  /**
   * True for any set bit, including bits no flag defines, which inv() can produce.
   */
  val isNotEmpty
    get() = value != 0L

  /** Returns `true` if the [value] of this [Flags64] contains the passed in [flag]. */
  operator fun contains(flag: Flag64) =
    if (flag.value == 0L) value == 0L else (value and flag.value) == flag.value

  /** Returns `true` if the [value] of this [Flags64] contains the passed in [other] flags. */
  operator fun contains(other: Flags64<F>) = (value and other.value) == other.value

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise OR of current [value] and the passed
   * [flag].
   *
   * @return A new [Flags64] with updated [value].
   */
  operator fun plus(flag: Flag64) = Flags64<F>(value or flag.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise OR of current [value] and the passed
   * [other] flags.
   *
   * @return A new [Flags64] with updated [value].
   */
  operator fun plus(other: Flags64<F>) = Flags64<F>(value or other.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise AND of current [value] and the
   * inversion of the passed [flag].
   *
   * @return A new [Flags64] with updated [value].
   */
  operator fun minus(flag: Flag64) = Flags64<F>(value and flag.value.inv())

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise AND of current [value] and the
   * inversion of the passed [other] flags.
   *
   * @return A new [Flags64] with updated [value].
   */
  operator fun minus(other: Flags64<F>) = Flags64<F>(value and other.value.inv())

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise AND of current [value] and the
   * passed [other] flags.
   *
   * @return A new [Flags64] with updated [value].
   */
  infix fun and(other: Flags64<F>) = Flags64<F>(value and other.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise AND of current [value] and the
   * passed [flag].
   *
   * @return A new [Flags64] with updated [value].
   */
  infix fun and(flag: Flag64) = Flags64<F>(value and flag.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise OR of current [value] and the passed
   * [other] flags.
   *
   * @return A new [Flags64] with updated [value].
   */
  infix fun or(other: Flags64<F>) = Flags64<F>(value or other.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise OR of current [value] and the passed
   * [flag].
   *
   * @return A new [Flags64] with updated [value].
   */
  infix fun or(flag: Flag64) = Flags64<F>(value or flag.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise XOR of current [value] and the
   * passed [other] flags.
   *
   * @return A new [Flags64] with updated [value].
   */
  infix fun xor(other: Flags64<F>) = Flags64<F>(value xor other.value)

  /**
   * Creates a new [Flags64] where the new [value] is a bitwise XOR of current [value] and the
   * passed [flag].
   *
   * @return A new [Flags64] with updated [value].
   */
  infix fun xor(flag: Flag64) = Flags64<F>(value xor flag.value)

  /**
   * Creates a new [Flags64] where the new [value] is an inversion of current [value].
   *
   * @return A new [Flags64] with updated [value].
   */
  operator fun inv() = Flags64<F>(value.inv())

  /**
   * Printed as unsigned and padded to sixteen hex digits, so a set top bit shows as
   * 0x8000000000000000 and not a negative number. For example, value 5 prints
   * "Flags64(0x0000000000000005)".
   */
  override fun toString() = "Flags64(0x${value.toULong().toString(16).padStart(16, '0')})"
}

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
