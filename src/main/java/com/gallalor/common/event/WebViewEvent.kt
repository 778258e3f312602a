package com.gallalor.common.event

/** Posted on EventBus when a web screen closes; from names that screen. */
data class WebViewEvent(val from: String)
