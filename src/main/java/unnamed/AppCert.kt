package unnamed

/**
 * A short form of a certificate for the log: its length and first characters.
 */
fun String.dealAppCert(): String = if (length <= 16) this else "${take(16)}...($length)"
