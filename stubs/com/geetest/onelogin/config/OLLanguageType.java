// Stand-in for the Geetest OneLogin SDK (carrier one-key login, com.geetest.onelogin), which no registry serves.
package com.geetest.onelogin.config;

/** Language of the authorization page. */
public enum OLLanguageType {
    SIMPLIFIED_CHINESE, ENGLISH
}
