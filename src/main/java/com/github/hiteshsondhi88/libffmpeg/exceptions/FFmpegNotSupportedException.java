/*
 * Checked exception carrying only a message, raised where the FFmpeg feature can't be used on the
 * device.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
	public FFmpegNotSupportedException(String msg) {
		super(msg);
	}
}
