package main

/**
 * The status a screen reports to the main view model when it comes to the front.
 */
enum class CameraStatus {
    READY,
}
