// Stand-in for PRDownloader's Progress (not served by any registry here): bytes received so far out of the total (-1 when the server does not say).
package com.downloader

class Progress(val currentBytes: Long, val totalBytes: Long)
