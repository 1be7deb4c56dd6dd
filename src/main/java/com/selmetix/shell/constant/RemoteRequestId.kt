/*
 * Defines request identifier strings as compile-time constants, each value starting with "req".
 * The groups are: app and float-status requests, a finish request, speed request and subscription
 * requests, and requests for SKY.
 */
package com.selmetix.shell.constant

class RemoteRequestId {

    companion object {

        const val INIT_SYNC = "reqInitSync"
        const val VOICE_FLOAT_STOP = "reqFloatStopVoice"
        const val ADD_TO_APPLICATION = "reqAddApp"
        /**
         * Matched by the value "reqRemoveApp", not by the constant name.
         */
        const val REMOVE_FORM_APPLICATION = "reqRemoveApp"
        const val GET_APPLICATION_TYPE = "reqGetApplicationType"
        const val GET_FLOAT_STATUS = "reqGetFloatStatus"
        const val SYNC_FLOAT_STATUS = "reqSyncFloatStatus"

        const val FINISH = "reqFinish"

        const val SPEED_REQUEST = "reqSpeedRequest"
        const val SPEED_SUBSCRIBE = "reqSpeedSubscribe"
        const val SPEED_UNSUBSCRIBE = "reqSpeedUnsubscribe"
        const val SPEED_CREATE_SUBSCRIBE = "reqSpeedCreateSubscribe"
        const val SPEED_DESTROY_SUBSCRIBE = "reqSpeedDestroySubscribe"

        /**
         * The value leaves out the name's WFT part. Match on "reqCompanyWindCode".
         */
        const val WFT_COMPANY_WIND_CODE = "reqCompanyWindCode"

        // 小程序请求
        const val SKY_RESPONSE = "reqSkyResponse"
        // 小程序异步请求获取广播
        const val SKY_SEND_REQUEST_AND_GET_LIST = "reqSkySendRequestAndGetList"
        // 小程序异步请求
        const val SKY_SEND_REQUEST =  "reqSkySendRequest"
        // 小程序远程请求
        const val SKY_POST_REQUEST = "reqSkyPostRequest"
        // 小程序登录前远程请求
        const val SKY_POST_REQUEST_BEFORE_LOGIN = "reqSkyPostRequestBeforeLogin"
    }
}
