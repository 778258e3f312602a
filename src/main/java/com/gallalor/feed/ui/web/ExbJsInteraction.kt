package com.gallalor.feed.ui.web

import com.gallalor.common.webview.JsInteraction

/** The feed screens' window.android. */
class ExbJsInteraction : JsInteraction()
