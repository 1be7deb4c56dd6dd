/*
 * Tracks which user-agreement and privacy-policy versions were last accepted, keeping them in
 * default shared preferences, and decides when a server-reported pair differs from them.
 * updateAgreement compares first, then marks the agreement as pending re-acceptance through
 * AgreementManager, then stores the new pair. The comparison must come before saving because
 * saving overwrites the stored values.
 */
package app.contacts

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import app.init.InitManager
import com.selmetix.log.log1.Logger
import login.agreement.AgreementManager

object AgreementStore {
    fun isAgreementChanged(userVersion: String?, privacyVersion: String?): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(InitManager.getContext())
        val agreedVersion = preferences.getString("agreedProtocolVersion", "")
        val agreedPrivacyVersion = preferences.getString("privacyVersion", "")
        // Missing keys read as "", so with nothing stored yet no change is reported; with stored
        // "3"/"5" and incoming "3"/"6" the result is true.
        if (TextUtils.isEmpty(agreedVersion) && TextUtils.isEmpty(agreedPrivacyVersion)) {
            return false
        }
        if (userVersion != agreedVersion) {
            return true
        }
        return privacyVersion != agreedPrivacyVersion
    }

    fun updateAgreement(userVersion: String?, privacyVersion: String?) {
        if (userVersion != null && privacyVersion != null) {
            val changed = isAgreementChanged(userVersion, privacyVersion)

            if (changed) {
                Logger.getInstance().logInfo("", "隐私协议发生变更 userVersion=${userVersion} privacyVersion=${privacyVersion}")
                resetAgreement()
            }
            // Runs whether or not a change was found; saveAgreement skips empty versions and keeps
            // the previous pair.
            saveAgreement(userVersion, privacyVersion)
        }
    }

    fun hasAgreed(context: Context) = AgreementManager.isAgreed(context)

    fun resetAgreement() = AgreementManager.markUpdatePending()

    fun saveAgreement(userVersion: String?, privacyVersion: String?) {
        val hasVersion =
            !(userVersion == null || userVersion.isEmpty()) && !(privacyVersion == null || privacyVersion.isEmpty())
        if (!hasVersion) {
            return
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(InitManager.getContext())
        val editor = prefs.edit()
        editor.putString("agreedProtocolVersion", userVersion)
        editor.putString("privacyVersion", privacyVersion)
        editor.apply()
    }
}
