package com.lxj.xpopup.impl

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

/**
 * Part of the XPopup stand-in: a popup sized by the Builder's popupWidth and popupHeight.
 */
open class FullScreenPopupView(context: Context) : BasePopupView(context)
