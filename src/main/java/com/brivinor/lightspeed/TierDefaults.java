/*
 * Sets FREE as the default subscription tier.
 */
package com.brivinor.lightspeed;

public abstract class TierDefaults {
    public static final SubscriptionTier defaultTier = SubscriptionTier.FREE;
}
