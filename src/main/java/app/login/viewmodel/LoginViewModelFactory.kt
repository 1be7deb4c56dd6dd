/*
 * Any class LoginViewModel can be assigned to, such as ViewModel itself, gets a LoginViewModel
 * backed by SkyLoginManager; other classes throw IllegalArgumentException.
 */
package app.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.login.session.SkyLoginManager

/**
 * 登录页面ViewModel工厂类
 * 用于创建LoginViewModel实例，处理依赖注入
 */
class LoginViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            return LoginViewModel(SkyLoginManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
