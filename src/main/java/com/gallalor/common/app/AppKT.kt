/*
 * Makes the Application its own ViewModelStoreOwner, so the AppViewModel created in onCreate lasts
 * for the whole process and is reached through the companion's appViewModel.
 */
package com.gallalor.common.app

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.gallalor.common.event.AppViewModel

open class AppKT : ExbApplication(),ViewModelStoreOwner{

    private var factory: ViewModelProvider.Factory? = null
    private lateinit var mAppViewModelStore: ViewModelStore

    /**
     * A new provider is built on each access, but it always uses the same store, so the same
     * AppViewModel comes back.
     */
    private val appViewModelProvider: ViewModelProvider
        get() = ViewModelProvider(this, getFactory())

    override fun getViewModelStore(): ViewModelStore {
        return mAppViewModelStore
    }

    private fun getFactory(): ViewModelProvider.Factory {
        if (factory == null) {
            //如果没有，则创建AndroidViewModelFactory
            factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this)
        }
        return factory as ViewModelProvider.Factory
    }

    override fun onCreate() {
        super.onCreate()
        mAppViewModelStore = ViewModelStore()
        //初始化AppViewModel
        appViewModel = appViewModelProvider.get(AppViewModel::class.java)
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var appViewModel: AppViewModel
    }
}
