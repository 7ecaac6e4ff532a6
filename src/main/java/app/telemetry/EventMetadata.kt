/*
 * Value holding a session id, a timestamp and custom string keys.
 */
package app.telemetry

data class EventMetadata(
    val sessionId: String, val timestamp: Long,
    val additionalCustomKeys: Map<String, String>
)
