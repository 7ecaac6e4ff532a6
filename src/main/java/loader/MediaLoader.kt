package loader

typealias MediaLoader = app.media.loader.MediaLoader
