// Stand-in: Play Core's lazy provider (renamed), as FallbackSelector calls it.
package app.provider;

public interface CachedObjectProvider {
    Object create();
}
