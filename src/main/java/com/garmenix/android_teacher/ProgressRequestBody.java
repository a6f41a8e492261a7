/*
 * Wraps a MultipartBody so that upload progress can be reported. Length and media type come
 * straight from the wrapped body. writeTo sends the body's bytes through a ForwardingSink that
 * keeps a running total in bytesWritten and reports it to the listener before passing each chunk
 * on to the real sink.
 */
package com.garmenix.android_teacher;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 貌似是为了监听上传的进度的
 * */

public class ProgressRequestBody extends RequestBody {
    //實際待包裝請求體
    private MultipartBody requestBody;
    //進度回調接口
    private ProgressListener progressListener;
    //記錄已寫入Size;
    private long bytesWritten;

    public ProgressRequestBody(MultipartBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink;
        // Because of this reset, a retried request reports its progress from zero again.
        bytesWritten = 0;

        ForwardingSink forwardingSink = new ForwardingSink(sink) {
            //總字節長度，避免多次調用 contentLength()方法
            final long totalBytes =contentLength();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Reset at the start of each writeTo, so a second write counts from 0 again.
                bytesWritten += byteCount;
                if (progressListener != null) {
                    // The listener is called before the chunk is passed downstream, so the
                    // reported count can run slightly ahead of what has actually been sent.
                    progressListener.onProgress(totalBytes, bytesWritten);
                }
                super.write(source, byteCount);
            }
        };

        bufferedSink = Okio.buffer(forwardingSink);
        requestBody.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the forwarding sink, so the final
        // callback reaches the full length.
        bufferedSink.flush();
    }

    /**
     * Called on whichever thread writes the request body, not necessarily the UI thread.
     */
    public interface ProgressListener {
        /**
         * @param totalBytes
         *            内容总字节数
         * @param bytesWritten
         *            已写入字节数
         */
        void onProgress(long totalBytes, long bytesWritten);
    }
}
