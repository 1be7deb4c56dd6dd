/*
 * Hosts a login flow by handing the activity's callbacks to a BaseLoginProxy. onCreate keeps one
 * proxy instance, applies its theme before the base onCreate runs and initializes it afterwards.
 * Results, new intents, saved state, started activities, key presses and back presses all go to
 * that proxy, and the base behaviour runs only when the proxy reports it did not handle the event.
 * Saved state and new intents reach the proxy after the base call.
 */
package com.selmetix.wfc.enterprise.login.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.dialog.Cancelable
import com.selmetix.login.ui.BaseLoginProxy
import com.selmetix.wfc.enterprise.activity.BaseActivity

class LoginActivityNative : BaseActivity(), Cancelable {
  override fun isCancelable(): Boolean = true

  /**
   * Each read of this getter builds a new proxy whose exit and page-done hooks do nothing, so
   * onCreate reads it only once and keeps the result.
   */
  protected val loginProxy: BaseLoginProxy
    get() = object : BaseLoginProxy() {
      override fun onExitRequested() {}
      override fun onPageDone() {}
    }

  override fun getLayoutId(): Int {
    return 0
  }

  private lateinit var mLoginProxy: BaseLoginProxy
  override fun onCreate(savedInstanceState: Bundle?) {
    mLoginProxy = this.loginProxy
    mLoginProxy.applyTheme(this)
    super.onCreate(savedInstanceState)
    mLoginProxy.initialize(this, savedInstanceState)
  }

  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (mLoginProxy.handleActivityResult(requestCode, resultCode, data)) {
      return
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  public override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    mLoginProxy.handleNewIntent(intent)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    mLoginProxy.saveState(outState)
  }

  override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
    // A true return means the proxy started the intent itself, so the normal launch is skipped.
    if (mLoginProxy.startLibActivity(intent, requestCode, options)) {
      return
    }
    super.startActivityForResult(intent, requestCode, options)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    return mLoginProxy.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    if (!mLoginProxy.handleBackPressed()) super.onBackPressed()
  }
}
