/*
 * Chooses the loader DocumentLoaderFactory builds; DocumentManager requests HTTP.
 */
package miui.upnp.factory.loader;

public enum DocumentLoaderType {
    CACHE,
    HTTP;
}
