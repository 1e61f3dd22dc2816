/*
 * Counts bytes while the multipart body is written. The target stream is wrapped so that each
 * write passes straight through and then reports the cumulative count to the listener.
 */
package com.valneren.bibleapp.utils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports the running total of bytes written to its listener.
 */
@SuppressWarnings("deprecation")
public class UploadFile extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener mListener;

    public UploadFile(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        super.writeTo(new FilterOutputStream(outStream) {
            // Starts at zero for each writeTo call, so a body written again counts from zero.
            private long mTransferred;

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                mListener.transferred(++mTransferred);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Forwarding the whole block matters because FilterOutputStream's own block write
                // would go through write(int) one byte at a time.
                out.write(b, off, len);
                mTransferred += len;
                // Reports once per block with the running total; two 4096-byte chunks report 4096,
                // then 8192.
                mListener.transferred(mTransferred);
            }
        });
    }
}
