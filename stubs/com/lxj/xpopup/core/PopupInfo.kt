/*
 * Keeps only six of the many options XPopup's PopupInfo carries.
 */
package com.lxj.xpopup.core

/**
 * Part of the XPopup stand-in: the options a Builder gives its popup.
 */
class PopupInfo {
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var hasShadowBg = true
    var moveUpToKeyboard = true
    var popupWidth = 0
    var popupHeight = 0
}
