package ui

/**
 * The app's dialogs are built with AppCompat's AlertDialog builder.
 */
typealias AlertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder
