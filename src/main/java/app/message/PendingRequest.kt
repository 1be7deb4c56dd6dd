/*
 * Holds the callback PendingRequests invokes when its request completes.
 */
package app.message

class PendingRequest {
    val callback: RequestCallback? = null
}
