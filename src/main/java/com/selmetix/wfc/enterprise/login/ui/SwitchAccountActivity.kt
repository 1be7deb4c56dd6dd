/*
 * Runs an account-switching screen by handing nearly every lifecycle, navigation, key and result
 * event to a BaseLoginProxy built by createLoginProxy. onCreate creates the proxy and applies its
 * theme before super.onCreate, then initializes it with any saved state. Each event override asks
 * the proxy first and falls back to BaseActivity behaviour only when the proxy returns false.
 */
package com.selmetix.wfc.enterprise.login.ui

import android.content.Intent
import android.os.Bundle
import app.dialog.Cancelable
import app.login.fragment.BaseLoginFragment
import app.login.switchaccount.SwitchAccountFragment
import com.selmetix.login.ui.BaseLoginProxy
import com.selmetix.wfc.enterprise.activity.BaseActivity

class SwitchAccountActivity : BaseActivity(), Cancelable {

    override fun isCancelable(): Boolean {
        return true
    }

    /**
     * Set first thing in onCreate; any override that runs before that would throw
     * UninitializedPropertyAccessException on this lateinit field.
     */
    lateinit var mLoginProxy: BaseLoginProxy

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // A true result means the proxy started the activity itself, so the normal launch is
        // skipped to avoid starting it twice.
        if (mLoginProxy.startLibActivity(intent, requestCode, options)) {
            return
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mLoginProxy.handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mLoginProxy = createLoginProxy()
        // The theme has to be applied before super.onCreate builds the window, or it would not
        // affect this screen.
        mLoginProxy.applyTheme(this)
        super.onCreate(savedInstanceState)
        mLoginProxy.initialize(this, savedInstanceState)
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        mLoginProxy.handleNewIntent(intent)
    }


    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent): Boolean {
        // Short-circuit: super.onKeyDown runs only when the proxy does not consume the key.
        return mLoginProxy.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onBackPressed() {
        if (mLoginProxy.handleBackPressed()) {
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mLoginProxy.saveState(outState)
    }

    fun createLoginProxy(): BaseLoginProxy {
        return object : BaseLoginProxy() {

            override fun onPageDone() {
            }

            override fun onExitRequested() {

            }

            /**
             * pageId is ignored, so every page is a SwitchAccountFragment. The userType extra is
             * read from the activity's current intent and may be null when the launcher did not
             * set it.
             */
            override fun createPageFragment(pageId: Int): BaseLoginFragment {
                val userType = this@SwitchAccountActivity.intent.getStringExtra("userType")
                return SwitchAccountFragment.newInstance(userType)
            }
        }
    }
}
