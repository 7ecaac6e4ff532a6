package app.fileops

typealias FileNameUtils = FileUtils
