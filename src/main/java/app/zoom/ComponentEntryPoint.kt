package app.zoom

/**
 * Entry point through which ScalableRecyclerView (a view with its own component) reaches the
 * application-scoped component; AppScopedComponent implements it.
 */
interface ComponentEntryPoint
