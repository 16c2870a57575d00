// Stand-in: Play Core's split-install state listener (renamed), as FallbackSelector names it.
package app.splitinstall;

public interface InstallStateListener {
}
