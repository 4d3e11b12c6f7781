/*
 * Declares hooks for a session's start, pause, resume and stop.
 */
package norroren.com.norroren_interface;

public interface SessionListener {

  void onStart();

  void onPause();

  void onResume();

  void onStop();
}
