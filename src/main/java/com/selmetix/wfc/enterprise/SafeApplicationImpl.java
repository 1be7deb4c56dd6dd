package com.selmetix.wfc.enterprise;

/**
 * The app's "SafeApplication" component: the app registers this class's name under that key
 * (WFCPublicApplication's config), and the Sky start-up hands it to the safety diagnostics
 * (DiagState) as their thread name.
 */
public final class SafeApplicationImpl {
}
