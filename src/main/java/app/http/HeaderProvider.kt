/*
 * Supplies the headers to set on a request, given its URL as a string.
 */
package app.http

interface HeaderProvider {
    fun headersFor(path: String): Map<String, String>
}
