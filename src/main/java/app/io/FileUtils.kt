package app.io

typealias FileUtils = com.brivinor.storage.DocumentFileWrapperCache
