package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Stand-in for JetpackMvvm's BaseViewModel (not served here): the screens' ViewModel base.
 */
open class BaseViewModel : ViewModel()
