package retry

/**
 * How often the billing repository retries a request: at most batchSize attempts, the n-th after
 * n seconds.
 */
class RetryBackoff(val batchSize: Int) {
    fun delayMillis(attempt: Int): Long = attempt * 1000L
}
