// Stand-in for PRDownloader's DownloadRequestBuilder (not served by any registry here): collects the request headers of a download.
package com.downloader

class DownloadRequestBuilder(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    private val headers = LinkedHashMap<String, String>()

    fun setHeader(name: String, value: String): DownloadRequestBuilder {
        // A repeated header name replaces its value here; PRDownloader's builder keeps every
        // distinct value given for a name.
        headers[name] = value
        return this
    }

    fun build(): DownloadRequest = DownloadRequest(url, dirPath, fileName, headers)
}
