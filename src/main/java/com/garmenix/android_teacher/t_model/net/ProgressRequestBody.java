/*
 * Wraps a MultipartBody as an OkHttp request body that passes through its type and length. While
 * the body is written it counts the bytes and reports each chunk to a ProgressListener as the
 * total length and the bytes written so far.
 */
package com.garmenix.android_teacher.t_model.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

// 包装请求体，写出时回调上传进度
public class ProgressRequestBody extends RequestBody {


    private MultipartBody body;
    private ProgressListener listener;
    private long bytesWritten;

    public ProgressRequestBody(MultipartBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The count is reset on every writeTo, so a retried upload reports again from 0.
        bytesWritten = 0;
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            // The total is read once per write pass; MultipartBody reports -1 when a part's length
            // is unknown, and the listener then receives -1 as the total.
            final long totalLength = contentLength();
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                bytesWritten += byteCount;
                if (listener != null){
                    // The listener runs on the thread doing the write, before the chunk is passed
                    // on.
                    listener.onProgress(totalLength,bytesWritten);
                }
                super.write(source, byteCount);
            }
        });

        body.writeTo(progressSink);
        // The Okio buffer holds data until it is flushed, so without this the last bytes would not
        // reach the real sink.
        progressSink.flush();
    }
    public interface ProgressListener{
        void onProgress(long totalLength, long writeLength);
    }
}
