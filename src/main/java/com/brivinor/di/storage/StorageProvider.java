package com.brivinor.di.storage;

/**
 * Declares no members; AppComponentImpl supplies it through storageProvider.
 */
public interface StorageProvider {}
