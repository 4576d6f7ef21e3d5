// Stand-in for PRDownloader's listener interfaces (not served by any registry here): what a download tells its caller, on the main thread.
package com.downloader

interface OnDownloadListener {
    fun onDownloadComplete()

    fun onError(error: Error)
}

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnCancelListener {
    fun onCancel()
}
