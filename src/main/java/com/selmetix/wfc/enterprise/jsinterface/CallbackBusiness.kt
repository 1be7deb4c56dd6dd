package com.selmetix.wfc.enterprise.jsinterface

/**
 * Callback interface used by the JS bridge.
 */
interface CallbackBusiness {
    /**
     * @return the key associated with the web view.
     */
    fun getWebViewKey(): String?

    /**
     * Callback the javascript by evaluating the funString.
     *
     * @param funString the javascript function string, which is an expression.
     */
    fun callbackJsFun(funString: String?)
    /**
     * Handle event in case back button is clicked.
     */
    fun onBackClick()
    /**
     * @param jsId the jsId to set.
     */
    fun setJsId(jsId: String?)
}
