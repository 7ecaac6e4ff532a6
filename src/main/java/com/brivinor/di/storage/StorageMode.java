package com.brivinor.di.storage;

/**
 * Enum representing the storage access mode
 */
public enum StorageMode {
    /**
     * Reordering these constants changes their ordinal values.
     */
    NORMAL,

    CONTENT_PROVIDER,

    STORAGE_ACCESS_FRAMEWORK,

    READ_ONLY
}
