/*
 * Holds a file path and an Android asset URL, each with doubled slashes collapsed: "a//b" becomes
 * "a/b", but "///" only shrinks to "//".
 */
package state;

/**
 * Asset locator
 */
public class AssetLocator {
    String path;
    String assetUrl;
    boolean loop;

    public AssetLocator(String path, String assetPath, boolean loop) {
        this.path = path.replace("//", "/");
        this.assetUrl = "file:///android_asset/" + assetPath.replace("//", "/");
        this.loop = loop;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getPath() {
        return path;
    }
}
