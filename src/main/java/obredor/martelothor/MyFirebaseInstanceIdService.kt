package obredor.martelothor

import android.util.Log

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {

    val TAG = "PushNotifService"

    lateinit var name: String

    /**
     * Inside this class, getInstance below resolves to this nested class.
     */
    class FirebaseInstanceId {
        companion object {
           fun getInstance(): Any = TODO("Not yet implemented")
        }
    }

    /**
     * onTokenRefresh.
     *
     * Mencatat token perangkat ke log (debug)
     */
    fun onTokenRefresh() {
        // Mendapatkan token registrasi saat ini
        val refreshedToken: Any = FirebaseInstanceId.getInstance().token
        // The token is logged at debug level and turned into text by concatenation.
        Log.d(TAG, "Token perangkat ini: " + refreshedToken)
    }

}
