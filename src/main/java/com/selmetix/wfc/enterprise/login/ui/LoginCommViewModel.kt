/*
 * Holds which login screen should show and the phone number, for sharing across one activity.
 * Setters assign through LiveData value, so they must be called on the main thread.
 */
package com.selmetix.wfc.enterprise.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoginCommViewModel : ViewModel() {
  private val fragType = MutableLiveData<LoginFragType?>()
  val fragTypeLiveData: LiveData<LoginFragType?> = fragType
  private val phone = MutableLiveData<String?>()
  val phoneLiveData: LiveData<String?> = phone

  fun setFragType(fragType: LoginFragType) {
    this.fragType.value = fragType
  }

  fun setPhone(phone: String) {
    this.phone.value = phone
  }

  enum class LoginFragType {
    OBTAIN_CODE_FRAG,
    ACCOUNT_LOGIN_FRAG,
    CODE_LOGIN_FRAG
  }
}
