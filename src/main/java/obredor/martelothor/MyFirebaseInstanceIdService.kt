package obredor.martelothor

import android.util.Log
import java.util.UUID

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {

    val TAG = "PushNotifService"

    lateinit var name: String

    /**
     * Inside this class, getInstance below resolves to this nested class.
     */
    class FirebaseInstanceId {
        companion object {
           // The instance-ID service is not rebuilt here: the ID is made on the device, once a run.
           private val instanceId = UUID.randomUUID()

           fun getInstance(): Any = instanceId
        }
    }

    /**
     * Mencatat token perangkat ke log (debug)
     */
    fun onTokenRefresh() {
        // Mendapatkan token registrasi saat ini
        val refreshedToken: Any = FirebaseInstanceId.getInstance().token
        // The token is logged at debug level and turned into text by concatenation.
        Log.d(TAG, "Token perangkat ini: " + refreshedToken)
    }

}

/**
 * Extension on every type, returning a value typed only as Any.
 */
internal val Any.token: Any
    get() = toString()
