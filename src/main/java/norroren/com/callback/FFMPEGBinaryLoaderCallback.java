/*
 * Logs each stage of loading the ffmpeg binary (start, failure, success and finish) at debug level
 * and does nothing else, so a failed load shows up only in the log.
 */
package norroren.com.callback;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import timber.log.Timber;

public class FFMPEGBinaryLoaderCallback extends LoadBinaryResponseHandler {
  @Override
  public void onStart() {
    Timber.d("Load ffmpeg binary start");
  }

  @Override
  public void onFailure() {
    Timber.d("Load ffmpeg binary failed");
  }

  @Override
  public void onSuccess() {
    Timber.d("Load ffmpeg binary success");
  }

  @Override
  public void onFinish() {
    Timber.d("Load ffmpeg binary finish");
  }
}
