package observer

/**
 * The app's activity follower under the name the store knows it by.
 */
typealias AppLifecycleObserver = app.activity.LifecycleObserver
