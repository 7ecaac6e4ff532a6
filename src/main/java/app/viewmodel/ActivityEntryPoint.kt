package app.viewmodel

/**
 * Entry point of the activity component that gives the view model factory source of an activity
 * (DriveAuthActivityComponent implements it).
 */
interface ActivityEntryPoint
