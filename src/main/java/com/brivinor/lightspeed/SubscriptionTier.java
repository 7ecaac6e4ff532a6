/*
 * Three subscription levels; TierDefaults uses FREE as the default.
 */
package com.brivinor.lightspeed;

public enum SubscriptionTier {
    FREE,
    PRO,
    BETA
}
