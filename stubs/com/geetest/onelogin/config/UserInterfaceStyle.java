// Stand-in for the Geetest OneLogin SDK (carrier one-key login, com.geetest.onelogin), which no registry serves.
package com.geetest.onelogin.config;

/** Light or dark status bar icons on the authorization page. */
public enum UserInterfaceStyle {
    LIGHT, DARK
}
