/*
 * Answers one yes-or-no question about recording room. diskSpaceAvailable takes the free external
 * storage minus one block and, when a limit is set, the bytes the limited file may still grow. It
 * compares the smaller of these with one second of audio at the rate from setBitRate. reset clears
 * both inputs.
 */
package com.zenberel.fixboxclient.ui.widgets.soundrecord;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Tells whether there is room left to record: free space on external storage (one block is
 * kept) and, once set, a file size limit, against at least one second at the set bit rate.
 */
public class RemainingTimeCalculator {

    private int mBytesPerSecond;
    private File mLimitedFile;
    private long mMaxFileSize;

    /** Forgets the bit rate and the file size limit. */
    public void reset() {
        mBytesPerSecond = 0;
        mLimitedFile = null;
        mMaxFileSize = 0;
    }

    /** With no bit rate set: more than one free block on external storage. */
    public boolean diskSpaceAvailable() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Example: 101 available blocks of 4096 bytes give 100 * 4096 = 409600 bytes.
        long free = (fs.getAvailableBlocksLong() - 1) * fs.getBlockSizeLong();
        if (mLimitedFile != null) {
            // The smaller budget wins; a 1000000-byte limit with a 999000-byte file leaves 1000.
            free = Math.min(free, mMaxFileSize - mLimitedFile.length());
        }
        // At 12200 bit/s mBytesPerSecond is 1525, so 1000 bytes left gives false.
        return free > mBytesPerSecond;
    }

    /** Bit rate of the recording in bits per second. */
    public void setBitRate(int bitRate) {
        // Integer division drops any remainder, e.g. 12201 becomes 1525.
        mBytesPerSecond = bitRate / 8;
    }

    /** The recording into file may not grow past maxFileSize bytes. */
    public void setFileSizeLimit(File file, long maxFileSize) {
        mLimitedFile = file;
        mMaxFileSize = maxFileSize;
    }
}
