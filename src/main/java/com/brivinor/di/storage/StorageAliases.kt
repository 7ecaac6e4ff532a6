package com.brivinor.di.storage

/*
 * The storage binding of the app graph is one class, DeviceStorage; these are the other names that
 * callers cast it to.
 */
typealias Storage = DeviceStorage
typealias StorageProviderImpl = DeviceStorage
