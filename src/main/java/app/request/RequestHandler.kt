/*
 * handleRequest throws NullPointerException for every request, never returning a Task.
 */
package app.request

import app.model.Request
import app.tasks.Task

class RequestHandler : RequestHandlerBase() {
    override fun handleRequest(request: Request): Task {
        throw NullPointerException()
    }
}
