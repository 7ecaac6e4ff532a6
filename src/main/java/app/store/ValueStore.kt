package app.store

/**
 * The remote config values kept on the device (RemoteConfigSource.valueStore).
 */
interface ValueStore
