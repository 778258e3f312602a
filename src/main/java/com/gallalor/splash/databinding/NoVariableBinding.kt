/*
 * Gives ViewDataBinding no component and no observed fields, and every binding hook reports that
 * there is nothing to do. setRootTag in init links the root view to this binding.
 */
package com.gallalor.splash.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * What the data binding compiler writes for a layout with no variables or expressions: nothing to
 * observe or bind beyond its views.
 */
abstract class NoVariableBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {

    init {
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() = Unit
    override fun invalidateAll() = Unit
    override fun hasPendingBindings() = false
}
