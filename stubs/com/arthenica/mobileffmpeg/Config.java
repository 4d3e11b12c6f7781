/*
 * Stand-in for mobile-ffmpeg's Config (that library is not served): the tag and return codes the
 * SDK reads.
 */
package com.arthenica.mobileffmpeg;

public final class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
}
