package com.brivinor.helpers;

import java.io.InputStream;

import app.io.PooledBufferedInputStream;

/**
 * A buffered input stream whose buffer comes from the shared buffer pool.
 */
public class CachedBufferInputStream extends PooledBufferedInputStream {
    public CachedBufferInputStream(InputStream in) {
        super(in);
    }
}
