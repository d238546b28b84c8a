// Stand-in for androidx.core's FileProvider (served only as an AAR, kept off the class path here).
// d is getUriForFile: it reads the paths setting named by the provider entry of the app's manifest
// (meta-data android.support.FILE_PROVIDER_PATHS, here res/xml/apk_paths.xml), takes the most
// specific configured root holding the file and builds content://<authority>/<root name>/<path>.
// A file outside every root, or an authority with no such entry, gives IllegalArgumentException.
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider {
    public static Uri d(Context context, String authority, File file) {
        Map<String, File> roots = readRoots(context, authority);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            boolean inside = path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
            if (inside && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = path.length() <= rootPath.length() ? "" : rootPath.endsWith("/") ? path.substring(rootPath.length()) : path.substring(rootPath.length() + 1);
        String encoded = Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/");
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(encoded).build();
    }

    /**
     * Here the roots are reread on every call, whereas FileProvider caches the parsed roots for
     * each authority.
     */
    private static Map<String, File> readRoots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser in = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        if (in == null) {
            throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
        }
        Map<String, File> roots = new HashMap<>();
        try {
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseOf(context, in.getName());
                if (base == null) {
                    continue;
                }
                // A missing or empty name is kept as it is here, while FileProvider rejects it
                // with IllegalArgumentException.
                String name = in.getAttributeValue(null, "name");
                String sub = in.getAttributeValue(null, "path");
                File root = sub != null ? new File(base, sub) : base;
                roots.put(name, root.getCanonicalFile());
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        } finally {
            in.close();
        }
        return roots;
    }

    /**
     * Only these three tags give a root in this stub; FileProvider also maps root-path,
     * external-path, external-cache-path and external-media-path, so entries under those tags are
     * skipped here.
     */
    private static File baseOf(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-files-path":
                File[] files = context.getExternalFilesDirs(null);
                return files.length > 0 ? files[0] : null;
            default:
                return null;
        }
    }
}
