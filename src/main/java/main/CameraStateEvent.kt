package main

/**
 * The state a screen puts in the main view model when it comes to the front.
 */
enum class CameraStateEvent {
    Default,
}
