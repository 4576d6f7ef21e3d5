// Stand-in for PRDownloader's DownloadRequest (not served by any registry here): downloads over HttpURLConnection on a background thread, reporting to its listeners on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class DownloadRequest(
    private val url: String,
    private val dirPath: String,
    private val fileName: String,
    private val headers: Map<String, String>
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var onStartOrResumeListener: OnStartOrResumeListener? = null
    private var onProgressListener: OnProgressListener? = null
    // Kept for the callers: nothing pauses or cancels a download in this stand-in, so these never fire.
    private var onPauseListener: OnPauseListener? = null
    private var onCancelListener: OnCancelListener? = null

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener): DownloadRequest {
        onStartOrResumeListener = listener
        return this
    }

    fun setOnPauseListener(listener: OnPauseListener): DownloadRequest {
        onPauseListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelListener): DownloadRequest {
        onCancelListener = listener
        return this
    }

    fun setOnProgressListener(listener: OnProgressListener): DownloadRequest {
        onProgressListener = listener
        return this
    }

    /** Starts the download and returns its id; [listener] hears how it ends. */
    fun start(listener: OnDownloadListener): Int {
        // like PRDownloader, every listener hears on the main thread, whichever thread starts the download
        onStartOrResumeListener?.let { mainHandler.post { it.onStartOrResume() } }
        executor.execute { download(listener) }
        return ids.incrementAndGet()
    }

    private fun download(listener: OnDownloadListener) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val code = connection.responseCode
            if (code !in 200..299) {
                connection.disconnect()
                mainHandler.post { listener.onError(Error(isServerError = true, isConnectionError = false, responseCode = code)) }
                return
            }
            val total = connection.contentLength.toLong()
            File(dirPath).mkdirs()
            connection.inputStream.use { input ->
                File(dirPath, fileName).outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var received = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        received += read
                        val progress = Progress(received, total)
                        onProgressListener?.let { mainHandler.post { it.onProgress(progress) } }
                    }
                }
            }
            connection.disconnect()
            mainHandler.post { listener.onDownloadComplete() }
        } catch (e: IOException) {
            mainHandler.post { listener.onError(Error(isServerError = false, isConnectionError = true)) }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { task -> Thread(task, "PRDownloader").apply { isDaemon = true } }
        private val ids = AtomicInteger()
    }
}
