package com.selmetix.safe

import android.app.IntentService
import android.content.Context
import android.content.Intent
import secure.internal.integrity.state.SafeMessageState
import kotlin.jvm.JvmStatic

private const val ACTION_FOO: String = "com.selmetix.safe.action.FOO"
private const val ACTION_BAZ: String = "com.selmetix.safe.action.BAZ"

private const val EXTRA_PARAM1: String = "com.selmetix.safe.extra.PARAM1"
private const val EXTRA_PARAM2: String = "com.selmetix.safe.extra.PARAM2"

class SafeIntentService : IntentService("SafeIntentService") {

    // Runs the native check only when both values match the stored state.
    fun verifySafeMessage(from: String?, to: String?){
        val value = SafeMessageState.INSTANCE
        if (value.expectedFrom() == from && value.expectedTo() == to) {
            SecurityCheckNative.checkSafeMessage(value.expectedTo(), "")
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_FOO -> {
                handleFoo(intent.getStringExtra(EXTRA_PARAM1), intent.getStringExtra(EXTRA_PARAM2))
            }
            ACTION_BAZ -> verifySafeMessage(intent.getStringExtra(EXTRA_PARAM1), intent.getStringExtra(EXTRA_PARAM2))
        }
    }

    fun handleFoo(param1: String?, param2: String?) {

    }

    companion object ServiceStarter{
        @JvmStatic
        fun startBaz(context: Context, param1: String,param2: String) {
            val intent = Intent(context, SafeIntentService::class.java).apply {
                action = ACTION_BAZ
                putExtra(EXTRA_PARAM1, param1)
                putExtra(EXTRA_PARAM2, param2)
            }
            try {
                context.startService(intent)
            }catch (e:Throwable){
                e.printStackTrace()
            }
        }
    }
}
