package app.viewmodel

/**
 * Entry point of the fragment component through which a fragment reaches the view model factory
 * source of its activity (FragmentComponent implements it).
 */
interface FragmentEntryPoint
