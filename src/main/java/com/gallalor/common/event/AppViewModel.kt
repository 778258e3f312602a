package com.gallalor.common.event

import androidx.lifecycle.ViewModel

/**
 * The app-wide ViewModel, held by AppKT for the life of the process.
 */
class AppViewModel : ViewModel()
