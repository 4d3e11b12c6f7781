/*
 * Declares a GET request by URL with untyped success and failure handlers.
 */
package norroren.com.norroren_interface;

public interface HTTP {
  void get(String url, Object successHandler, Object failureHandler);
}
