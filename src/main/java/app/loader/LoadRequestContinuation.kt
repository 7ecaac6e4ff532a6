package app.loader

import app.request.LoadRequest

/**
 * Passes the request to this source's loader and returns its result.
 */
suspend fun LoadSource.loadRequest(request: LoadRequest) = loader.load(request)
