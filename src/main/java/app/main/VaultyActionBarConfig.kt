/*
 * Immutable action bar settings: an empty title, no subtitle, and a ServiceProvider built with 4
 * as the default title-click handler.
 */
package app.main

import app.actioncenter.ServiceProvider

public data class VaultyActionBarConfig(
    val show: Boolean,
    val upBackArrow: Boolean,
    val hasNavDrawer: Boolean,
    val title: String = "",
    val subTitle: String? = null,
    val onTitleClick: () -> Unit = ServiceProvider(
        4,
    ),
)
