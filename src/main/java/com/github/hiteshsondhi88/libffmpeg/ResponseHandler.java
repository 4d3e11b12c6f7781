/*
 * Package-private base for both handler interfaces, holding the start and finish callbacks they
 * share.
 */
package com.github.hiteshsondhi88.libffmpeg;

interface ResponseHandler {
	void onStart();

	void onFinish();
}
