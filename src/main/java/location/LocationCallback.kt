/*
 * Receives either a location, or an error code and message, from a location request.
 */
package location

import android.location.Location

/**
 * 定位回调接口
 */
interface LocationCallback {

    fun onLocationReturned(location: Location)

    fun onLocationFailed(errorCode: Int, message: String)
}
