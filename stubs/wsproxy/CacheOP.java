// Stand-in for the gomobile-generated wsproxy.CacheOP interface of the engine (libgojni).
package wsproxy;

public interface CacheOP {
    void saveCache(String key, byte[] data);
    byte[] readCache(String key);
}
