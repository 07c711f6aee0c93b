package obredor.martelothor

import android.content.Context
import android.media.MediaPlayer

class MediaPlayers(context: Context) {

    /**
     * Context aplikasi untuk membuka resource media
     */
    private val context = context.applicationContext
    /**
     * Daftar media player yang sedang dipakai
     */
    private val playersInUse = mutableListOf<MediaPlayer>()
    /**
     * Membangun player yang diputar setelah siap dan dilepas setelah selesai
     */
    private fun buildPlayer() = MediaPlayer().apply {
        // Playback starts only after asynchronous preparation completes.
        setOnPreparedListener { start() }
        // Each finished player frees its native resources and leaves the in-use list.
        setOnCompletionListener {
            it.release()
            playersInUse.remove(it)
        }
    }
    /**
     * Memainkan suara dari resource raw
     */
    fun playSound(rawResId: Int) {
        // If no descriptor is returned, the call returns without playing anything.
        val assetFileDescriptor = context.resources.openRawResourceFd(rawResId)
                ?: return
        // The list keeps a strong reference to the player until it completes.
        buildPlayer()
                .also(playersInUse::add)
                .run {
                    // The offset and declared length pick out just this resource's bytes within
                    // the shared file.
                    setDataSource(
                            assetFileDescriptor.fileDescriptor,
                            assetFileDescriptor.startOffset,
                            assetFileDescriptor.declaredLength
                    )
                    // The player keeps its own copy of the descriptor, so this one is closed.
                    assetFileDescriptor.close()
                    prepareAsync()
                }
    }
}
