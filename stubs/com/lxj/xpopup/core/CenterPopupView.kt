package com.lxj.xpopup.core

import android.content.Context

/**
 * Part of the XPopup stand-in: a popup centred on the screen (the Dialog's own placement).
 */
open class CenterPopupView(context: Context) : BasePopupView(context)
