// Stand-in for PRDownloader (not served by any registry here): starts building an HTTP download of a URL into a file.
package com.downloader

object PRDownloader {
    /** A download of [url] into [dirPath]/[fileName]. */
    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String): DownloadRequestBuilder =
        DownloadRequestBuilder(url, dirPath, fileName)
}
