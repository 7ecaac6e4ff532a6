package main

/**
 * The first-run setup step a screen stands for.
 */
enum class SetupStep {
    SYNC_SETUP,
}
