package androidx.navigation

import android.content.Context
import android.os.RemoteException

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.RuntimeRemoteException

/**
 * Every member lives in the companion object, so callers use this class only through its static
 * functions and fields.
 */
public class PopUpToBuilder{

    companion object {
    @JvmField
    var cachedIsInstantApp: Boolean? = null
    @JvmField
    var cachedContext: Context? = null

    /**
     * Checks if the application is considered to be running in an instant app context.
     * The result is cached for the application context it was computed for.
     */
    @JvmStatic
    @Synchronized
    fun isInstantApp(context: Context): Boolean {
        val applicationContext = context.applicationContext
        // The cache is reused only for the same application context instance, compared by
        // identity. Any other context forces a fresh query.
        if (cachedContext != null && cachedIsInstantApp != null && cachedContext === applicationContext) {
            return cachedIsInstantApp!!
        }

        // Cleared first so that, if the query throws, the next call queries again instead of
        // returning a stale result.
        cachedIsInstantApp = null
        // PackageManager.isInstantApp needs API level 26 or higher.
        val result = applicationContext.packageManager.isInstantApp

        cachedIsInstantApp = result
        cachedContext = applicationContext

        return result
    }


    /**
     * Delegate that creates the camera updates; it has to be set before any of the factory methods are used.
     */
    @JvmField
    var cameraUpdateFactory: ICameraUpdateFactoryDelegate? = null


    /**
     * Returns a CameraUpdate that moves the camera to the given point.
     */
    @JvmStatic
    fun newLatLng(lng: LatLng): CameraUpdate {
        // @JvmStatic makes this callable from Java, where null can still arrive despite the
        // non-null Kotlin type.
        Preconditions.checkNotNull(lng, "latLng must not be null")
        try {
            // Throws NullPointerException if cameraUpdateFactory has not been set yet.
            return CameraUpdate(
                Preconditions.checkNotNull(
                    cameraUpdateFactory, "CameraUpdateFactory is not initialized"
                ).newLatLng(lng)
            )
        } catch (e: RemoteException) {
            // RemoteException is checked in Java; wrapping it lets callers avoid declaring it.
            throw RuntimeRemoteException(e)
        }
    }
    @JvmStatic
    fun newLatLngZoom(lng: LatLng, zoom: Float): CameraUpdate {
        Preconditions.checkNotNull(lng, "latLng must not be null")
        try {
            return CameraUpdate(
                Preconditions.checkNotNull(
                    cameraUpdateFactory, "CameraUpdateFactory is not initialized"
                ).newLatLngZoom(lng, zoom)
            )
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }



    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate {
        Preconditions.checkNotNull(cameraPosition, "cameraPosition must not be null")
        try {
            return CameraUpdate(
                Preconditions.checkNotNull(
                    cameraUpdateFactory, "CameraUpdateFactory is not initialized"
                ).newCameraPosition(cameraPosition)
            )
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }





}
}
