// Stand-in for PRDownloader's Error (not served by any registry here): why a download failed.
package com.downloader

class Error(
    /** The server answered with a non-2xx [responseCode]. */
    val isServerError: Boolean,
    /** The connection or the file failed before a complete answer. */
    val isConnectionError: Boolean,
    val responseCode: Int = 0
)
