/*
 * Checked exception carrying only a message, for a command started while another is already
 * running.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
	public FFmpegCommandAlreadyRunningException(String msg) {
		super(msg);
	}
}
