package com.gallalor.feed.viewmodel

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The main web screen's ViewModel. */
class FeedWebViewModel : BaseViewModel()
