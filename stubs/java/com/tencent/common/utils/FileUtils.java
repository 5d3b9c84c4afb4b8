package com.tencent.common.utils;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Stand-in for the host browser's file helpers. */
public class FileUtils {
    private static final FileUtils sInstance = new FileUtils();

    public static FileUtils getInstance() {
        return sInstance;
    }

    /** Free bytes on the volume of path; -1 when unknown. */
    public static long getSdcardFreeSpace(String path) {
        File f = path == null ? null : new File(path);
        return f != null && f.exists() ? new StatFs(path).getAvailableBytes() : -1;
    }

    /** Reads the whole stream; the buffer's position is the byte count. */
    public static ByteBuffer toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        ByteBuffer bb = ByteBuffer.allocate(out.size());
        bb.put(out.toByteArray());
        return bb;
    }

    public void releaseByteBuffer(ByteBuffer buffer) {
    }
}
