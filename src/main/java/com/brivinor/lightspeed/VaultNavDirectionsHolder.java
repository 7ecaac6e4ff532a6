package com.brivinor.lightspeed;

public abstract class VaultNavDirectionsHolder {
    public static final VaultNavDirections.Companion vaultNavDirections = VaultNavDirections.Companion;
}
