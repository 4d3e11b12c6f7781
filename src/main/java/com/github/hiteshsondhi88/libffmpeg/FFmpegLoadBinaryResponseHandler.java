/*
 * Callbacks for loading a binary: success or failure with no payload, plus the start and finish
 * calls from ResponseHandler.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {
	void onSuccess();

	void onFailure();
}
