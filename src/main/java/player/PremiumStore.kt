package player

/**
 * The pager's view of the premium features (PlayerController is the binding of the app graph).
 */
interface PremiumStore
