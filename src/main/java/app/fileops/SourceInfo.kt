package app.fileops

typealias SourceInfo = InputStreamHolder
