/*
 * Hands this activity's callbacks to a BaseLoginProxy picked by getLoginProxy, so subclasses
 * change login behaviour by supplying another proxy. For back, key, result and launch events, a
 * true return from the proxy consumes the event and skips the platform default. New intents and
 * saved state go to the proxy after the default has run.
 */
package com.selmetix.login.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.log.LogHelper
import app.dialog.Cancelable

open class LoginBaseActivity : AppCompatActivity(), Cancelable {
    lateinit var mLoginProxy: BaseLoginProxy

    /**
     * The default proxy only logs a tag when the page is done or exit is requested; subclasses
     * override this to supply real behaviour.
     */
    open fun getLoginProxy(): BaseLoginProxy {
        return object : BaseLoginProxy() {
            override fun onPageDone() {
                LogHelper.logWithLogger("showLoading")
            }

            override fun onExitRequested() {
                LogHelper.logWithLogger("hideLoading")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mLoginProxy.handleActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (mLoginProxy.handleBackPressed()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The proxy and its theme are set before super.onCreate so the theme is in place before
        // the framework sets up the window; initialize runs after, once the activity exists.
        mLoginProxy = getLoginProxy()
        mLoginProxy.applyTheme(this)
        super.onCreate(savedInstanceState)
        mLoginProxy.initialize(this, savedInstanceState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (mLoginProxy.handleKeyDown(keyCode, event)) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mLoginProxy.handleNewIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mLoginProxy.saveState(outState)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (mLoginProxy.startLibActivity(intent, requestCode, options)) return
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun isCancelable(): Boolean {
        return true
    }
}
