/*
 * Passport-style visa fields; countryCode defaults to "86", the rest to empty strings.
 */
package h.k.t.l0.visa

class VisaInfo : VisaBase() {
    var holderName: String = ""

    var passportNo: String = ""

    var countryCode: String = "86"

    var issueCountry: String = ""
    var expiryDate: String = ""
}
