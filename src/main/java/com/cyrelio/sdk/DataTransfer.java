package com.cyrelio.sdk;

/** FIFO byte buffer between a reader's receive loop and its frame parser. */
public class DataTransfer {
    private byte[] buf;
    private int len;

    public DataTransfer(int capacity) {
        buf = new byte[capacity];
    }

    public synchronized void AddData(byte[] data, int n) {
        if (len + n > buf.length) {
            byte[] bigger = new byte[Math.max(buf.length * 2, len + n)];
            System.arraycopy(buf, 0, bigger, 0, len);
            buf = bigger;
        }
        System.arraycopy(data, 0, buf, len, n);
        len += n;
    }

    public synchronized int GetDataLen() {
        return len;
    }

    /** Moves the first n bytes into dst (fewer when fewer are held); returns how many. */
    public synchronized int ReadMultiData(byte[] dst, int n) {
        int k = Math.min(n, len);
        System.arraycopy(buf, 0, dst, 0, k);
        System.arraycopy(buf, k, buf, 0, len - k);
        len -= k;
        return k;
    }

    public synchronized void ClearData() {
        len = 0;
    }
}
