package com.brivinor.zoom

/**
 * Applies the window insets to the lower toolbar
 */
object InsetsApplier : (jg.f_2) -> Unit {
    /**
     * Navigation bar and status bar insets are applied in separate calls.
     */
    override fun invoke(insetter: jg.f_2) {
        jg.f_2.a(insetter, false, true, false, false, false, false, false, false, NavigationBarInsets, 253)
        jg.f_2.a(insetter, false, false, true, false, false, false, false, false, StatusBarInsets, 251)
    }
}
