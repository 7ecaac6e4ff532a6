package Lb

import kc.b_2

/**
 * A Java collection class together with its read-only and mutable Kotlin counterparts.
 */
internal data class PlatformMutabilityMapping(val javaClass: b_2, val kotlinReadOnly: b_2, val kotlinMutable: b_2)
