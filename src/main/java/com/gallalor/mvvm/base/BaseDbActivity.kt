/*
 * Replaces the layoutId route with a binding. initContentView reads the subclass's second type
 * argument, calls that class's static inflate(LayoutInflater) and sets the binding's root as
 * content, so mDatabind is ready before the ViewModel and initView.
 */
package com.gallalor.mvvm.base

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A screen whose layout comes from its binding DB (DB.inflate), the second type argument.
 */
abstract class BaseDbActivity<VM : BaseViewModel, DB : ViewBinding> : BaseNoDbActivity<VM>() {

    lateinit var mDatabind: DB

    override fun layoutId(): Int = 0

    override fun initContentView() {
        mDatabind = typeArgument<DB>(1).getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as DB
        setContentView(mDatabind.root)
    }

    fun isActivityInvalid(): Boolean = isFinishing || isDestroyed
}
