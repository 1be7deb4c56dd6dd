package com.selmetix.wfc.enterprise.login.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.login.remote.LoginDataSource
import app.login.remote.LoginRepository

/**
 * Builds the enterprise login pages' [LoginViewModel] over the login repository.
 */
class ViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            return LoginViewModel(LoginRepository(LoginDataSource())) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
