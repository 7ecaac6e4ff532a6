/*
 * Exposes the SetPinDirections companion through one static field.
 */
package com.brivinor.lightspeed;

public abstract class SetPinDirectionsHolder {
    public static final SetPinDirections.Companion setPinDirections = SetPinDirections.Companion;
}
