/*
 * Stand-in for Fresco 0.14.1's NativeMemoryChunk, which keeps its bytes in native memory through
 * libimagepipeline, an Android-only library with no JVM build. This one keeps them in a byte array,
 * with the public members that Fresco calls; the build leaves the AAR's own class out.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;

public class NativeMemoryChunk implements Closeable {
    private byte[] bytes;

    public NativeMemoryChunk(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size " + size);
        }
        bytes = new byte[size];
    }

    public NativeMemoryChunk() {
        bytes = new byte[0];
    }

    @Override
    public synchronized void close() {
        bytes = null;
    }

    public synchronized boolean isClosed() {
        return bytes == null;
    }

    public int getSize() {
        byte[] current = bytes;
        return current == null ? 0 : current.length;
    }

    /** Writes up to count bytes at offset; returns how many fit. */
    public synchronized int write(int offset, byte[] source, int sourceOffset, int count) {
        int n = fit(offset, count, source.length, sourceOffset);
        System.arraycopy(source, sourceOffset, bytes, offset, n);
        return n;
    }

    /** Reads up to count bytes from offset; returns how many there were. */
    public synchronized int read(int offset, byte[] target, int targetOffset, int count) {
        int n = fit(offset, count, target.length, targetOffset);
        System.arraycopy(bytes, offset, target, targetOffset, n);
        return n;
    }

    public synchronized byte read(int offset) {
        open();
        if (offset < 0 || offset >= bytes.length) {
            throw new ArrayIndexOutOfBoundsException(offset);
        }
        return bytes[offset];
    }

    public void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
        if (other == this) {
            throw new IllegalArgumentException("copy to itself");
        }
        synchronized (this) {
            synchronized (other) {
                other.open();
                int n = fit(offset, count, other.bytes.length, otherOffset);
                System.arraycopy(bytes, offset, other.bytes, otherOffset, n);
            }
        }
    }

    /** There is no native memory behind this chunk. */
    public long getNativePtr() {
        return 0;
    }

    private void open() {
        if (bytes == null) {
            throw new IllegalStateException("chunk closed");
        }
    }

    /** The bytes that fit both this chunk from offset and the other array from otherOffset. */
    private int fit(int offset, int count, int otherLength, int otherOffset) {
        open();
        int n = Math.max(0, Math.min(count, bytes.length - offset));
        if (count < 0 || offset < 0 || otherOffset < 0 || offset > bytes.length || otherOffset + n > otherLength) {
            throw new ArrayIndexOutOfBoundsException("offset " + offset + ", count " + count + ", other offset " + otherOffset);
        }
        return n;
    }
}
