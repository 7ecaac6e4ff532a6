package holders

import dagger.hilt.internal.GeneratedComponentManager

/**
 * A Hilt entry (fragment) that hands out its generated component.
 */
typealias ComponentAware = GeneratedComponentManager<Any>
