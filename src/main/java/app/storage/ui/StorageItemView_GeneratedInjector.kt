package app.storage.ui

/**
 * The view component's entry point for StorageItemView. The component that implements it also
 * hands out the app component, from which StorageAdapter takes the storage provider.
 */
interface StorageItemView_GeneratedInjector
