package app.streams

typealias ProgressCallback = app.provider.ProgressListener
