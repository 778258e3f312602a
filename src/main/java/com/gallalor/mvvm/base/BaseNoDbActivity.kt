/*
 * Sets up a screen in a fixed order in onCreate: content view, then ViewModel, then initView, so
 * initView can use both. The ViewModel class is read from the first type argument, and
 * ViewModelProvider keeps it across configuration changes.
 */
package com.gallalor.mvvm.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A screen with the layout layoutId() and the ViewModel VM, its first type argument.
 */
abstract class BaseNoDbActivity<VM : BaseViewModel> : FragmentActivity() {

    lateinit var mViewModel: VM

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    protected open fun initContentView() {
        setContentView(layoutId())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentView()
        mViewModel = ViewModelProvider(this)[typeArgument(0)]
        initView(savedInstanceState)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> typeArgument(index: Int): Class<T> =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[index] as Class<T>
}
