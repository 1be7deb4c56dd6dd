/*
 * Sets up event recording with EagleManager once SkyInit is declared as a dependency, and connects
 * the Sky layer's logging hooks to it. attach does all the work, and only when an app key is
 * configured. It initializes the manager, registers lifecycle callbacks and a RuntimeReporter
 * listener, and then registers an ISkyLogger callback. Through that callback each request adds an
 * EventRecord tagged with its serial number and the current session id, and the matching response
 * finishes the record with the same serial number.
 */
package com.selmetix.eagle

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import app.event.EagleManager
import app.event.EagleUtils
import app.event.EventRecord
import app.event.RuntimeReporter
import app.event.useraction.FunctionIdRegistry
import app.init.InitManager
import app.jump.value.ConfigAccess
import com.selmetix.init.iface.Initializer
import com.selmetix.init.iface.ProcessSet
import com.selmetix.sky.ISkyLogger
import com.selmetix.sky.SkyInit
import com.selmetix.sky.api.data.SkyMessage

class EagleInit: Initializer {

    /**
     * SkyInit is the only dependency listed for this initializer.
     */
    override fun dependencies(): MutableList<Class<out Initializer>> {
        return mutableListOf(SkyInit::class.java)
    }

    override fun onCreate() {
        FunctionIdRegistry.ensureLoaded()
    }

    override fun attach(context: Context, config: ConfigAccess): EagleInit {
        val appKey = InitManager.getConfig().getAppKey()
        // A null or empty app key skips all Eagle setup, so no ISkyLogger is registered and Sky
        // hooks record nothing here.
        if (!TextUtils.isEmpty(appKey)){
            val eagleAction = getEagleAction()
            // Joins the two parts with a dot. For example, prefix "abc" and suffix "01" give
            // "abc.01".
            val channel = InitManager.getConfig().getChannelPrefix()+"."+ InitManager.getConfig().getChannelSuffix()
            // Uses the application context from InitManager rather than the context passed to
            // attach.
            EagleManager.init(
                InitManager.getApplicationContext(), appKey, channel,
                eagleAction
            )
            EagleManager.getInstance().registerLifecycleCallbacks()
            EagleManager.getInstance().addListener(RuntimeReporter())
            // Registered only after EagleManager.init, so each hook can rely on getInstance.
            InitManager.getConfig().addCallback(ISkyLogger::class.java){
                object : ISkyLogger {
                    override fun clearRecord() {
                        EagleManager.getInstance().clearRecords()
                    }

                    override fun postRecordAfterLogin(account: String) {
                        EagleUtils.fetchIpAndRecordLogin(account)
                    }

                    /**
                     * serialNum is the key that recordResponseInfo later uses to close this
                     * record.
                     */
                    override fun recordRequestInfo(
                        id: Int,
                        reqTime: Long,
                        account: String,
                        serialNum: Int,
                        req_size: Int
                    ) {
                        val record = EventRecord().apply {
                            funcId = id
                            this.account = account
                            startTime = reqTime
                            this.serialNum = serialNum
                            requestSize = req_size
                            // Takes the session id current when the request is recorded, so a
                            // later setSite only affects new records.
                            site = EagleUtils.getSessionId()
                        }
                        EagleManager.getInstance().addRecord(record)
                    }

                    override fun recordResponseInfo(msg: SkyMessage, serialNum: Int) {
                        EagleManager.getInstance().finishRecord(msg, serialNum)
                    }

                    override fun setSite(siteVal: String) {
                        EagleUtils.setSessionId(siteVal)
                    }
                }
            }

        }


        return this
    }

    /**
     * Applies this initializer to every process, not just the main one.
     */
    override fun setSupportProcesses(processSet: ProcessSet) {
        processSet.setSupportAllProcess(true)
    }

    override fun onTerminate() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    companion object{
        const val EAGLE_C_ACTION = "EAGLE_C_ACTION"
        /**
         * Looks up the registry name for the EAGLE_C_ACTION key on each call, and attach passes it
         * to EagleManager.init.
         */
        fun getEagleAction() = FunctionIdRegistry.getFunctionIdName(EAGLE_C_ACTION)
    }
}
