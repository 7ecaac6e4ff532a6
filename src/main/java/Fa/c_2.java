package Fa;

/**
 * Injector of StorageItemView; the view component implements it.
 */
public interface c_2 extends app.storage.ui.StorageItemView_GeneratedInjector {}
