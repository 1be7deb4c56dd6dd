/*
 * Visa variant with one boolean flag; VisaManager reports it as state 6.
 */
package h.k.t.l0.visa

class FlagVisaInfo : VisaBase() {
    var flag = false
}
