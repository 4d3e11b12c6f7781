/*
 * Callbacks for the stages of configuring, including when no remote configuration is found and
 * when configuring fails.
 */
package norroren.com.norroren_interface;

public interface ConfigurationListener {
  void beforeConfigure();
  void afterConfigure();
  void noRemoteConfigureFound();
  void failedToConfigure();
}
