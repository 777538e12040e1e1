package com.lantetix.core.services.providers

import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class DownloadResponseBodySource(source: Source, private val body: RFHttpsProvider.DownloadResponseBody) :
    ForwardingSource(source) {
    /**
     * Running total across every read on this source; never reset.
     */
    var totalBytesRead: Long = 0

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        // read() returns the number of bytes read, or -1 if this source has been exhausted.
        if (bytesRead != -1L) {
            totalBytesRead += bytesRead
            // contentLength() is -1 when the length is unknown, so the total may exceed it.
            body.onDownload(totalBytesRead, body.responseBody.contentLength())
        }
        return bytesRead
    }
}
