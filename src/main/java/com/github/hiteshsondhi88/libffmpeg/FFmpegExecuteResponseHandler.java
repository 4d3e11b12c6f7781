/*
 * Callbacks for one executed command: progress messages while it runs, then a success or failure
 * message, plus the start and finish calls from ResponseHandler.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {
	void onSuccess(String message);

	void onProgress(String message);

	void onFailure(String message);
}
