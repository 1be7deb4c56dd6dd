/*
 * Computes an uppercase hex MD5 fingerprint of the app's first signing certificate and derives
 * per-class hashes from it. getCertificateFingerprint reads the package signatures, parses the
 * first one as an X.509 certificate, digests its encoded bytes and caches the hex string in
 * signatureValue. getClassSign appends that fingerprint to a class name and hashes the result
 * again with EncryptUtils.
 */
package com.selmetix.util.hijack

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.selmetix.init.iface.IData
import com.blankj.utilcode.util.EncryptUtils
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import kotlin.jvm.JvmStatic

object SignatureUtils:IData {
    /**
     * Emits two uppercase hex digits per byte. Byte 0x0A gives "a", padded to "0A"; byte -16
     * sign-extends to "fffffff0" and is trimmed to its last two chars, "F0".
     */
    private fun byte2HexFormatted(arr: ByteArray): String {
        val str = StringBuilder(arr.size * 2)
        var i = 0
        while (i < arr.size) {
            var h = Integer.toHexString(arr[i].toInt())
            val l = h.length
            if (l == 1) h = "0$h"
            if (l > 2) h = h.substring(l - 2, l)
            str.append(h.uppercase(Locale.getDefault()))
            i++
        }
        return str.toString()
    }

    private var signatureValue = ""

    /**
     * 获取当前应用签名证书的MD5值
     */
    @JvmStatic
    fun getCertificateFingerprint(context: Context): String {
        // Only a non-empty result is reused. If a step below fails and leaves the fingerprint
        // empty, the next call runs the whole lookup again.
        if (signatureValue.length > 0) {
            return signatureValue
        }
        var fingerPrint = ""
        val packageManager = context.packageManager
        val packageName = context.packageName
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val signatures = packageInfo!!.signatures
        val certStr = signatures[0].toByteArray()
        val input: InputStream = ByteArrayInputStream(certStr)
        var cf: CertificateFactory? = null
        try {
            cf = CertificateFactory.getInstance("X509")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var c: X509Certificate? = null
        try {
            c = cf?.generateCertificate(input) as? X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A certificate that failed to parse leaves fingerPrint empty instead of throwing.
        if (c != null) {
            try {
                val byteArray = c.encoded
                val md = MessageDigest.getInstance("MD5")
                val publicKey = md.digest(byteArray)
                fingerPrint = byte2HexFormatted(publicKey)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        signatureValue = fingerPrint
        return signatureValue
    }

    /**
     * 获取类名拼接签名指纹后的MD5值
     */
    @JvmStatic
    fun getClassSign(context: Context, className: String): String {
        // Example: for className "Foo" and fingerprint "AB12…", the string "FooAB12…" is hashed.
        return EncryptUtils.encryptMD5ToString(className + getCertificateFingerprint(context))
    }
}
