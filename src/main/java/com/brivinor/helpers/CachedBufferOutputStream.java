package com.brivinor.helpers;

import java.io.OutputStream;

import app.io.PooledBufferedOutputStream;

/**
 * A buffered output stream whose buffer comes from the shared buffer pool.
 */
public class CachedBufferOutputStream extends PooledBufferedOutputStream {
    public CachedBufferOutputStream(OutputStream out) {
        super(out);
    }
}
