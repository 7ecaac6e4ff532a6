package widgets

typealias EmptyStateViews = app.bindings.EmptyStateBinding
