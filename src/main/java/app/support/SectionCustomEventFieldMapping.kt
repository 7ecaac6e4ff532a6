/*
 * Pairs a custom event field with its optional section group.
 */
package app.support

data class SectionCustomEventFieldMapping(
	val section: SectionGroup?,
	val field: CustomEventField
)
