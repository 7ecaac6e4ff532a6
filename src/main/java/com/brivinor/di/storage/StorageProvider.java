package com.brivinor.di.storage;

/**
 * The storage roots of the device; AppComponentImpl supplies it through storageProvider.
 */
public interface StorageProvider {
    java.util.List<java.io.File> getRoots();

    String getRootLabel(java.io.File root, android.content.Context context);

    java.util.List<java.io.File> getCache();
}
