// Stand-in for the WebView resource cache (ren.yale.android:cachewebviewlib), which is not served:
// see README. A GET of a static file over http(s) is answered from the app's assets dir, else from
// the disk cache, else fetched, kept within the cache size and answered; the rest goes to the WebView.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptor {

    /** The static files that are cached, by extension. */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] types = {"js", "application/javascript", "css", "text/css", "png", "image/png",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp",
                "svg", "image/svg+xml", "mp3", "audio/mpeg", "ogg", "audio/ogg", "wav", "audio/wav",
                "mp4", "video/mp4", "ttf", "font/ttf", "woff", "font/woff", "woff2", "font/woff2"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private final Context context;
    private final File cachePath;
    private final long cacheSize;
    private final String assetsDir;
    private final boolean assetsSuffixMod;
    private final OkHttpClient client;
    /** The files under the assets dir, relative to it. */
    private final List<String> assetFiles = new ArrayList<>();

    WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        cachePath = builder.cachePath;
        cacheSize = builder.cacheSize;
        assetsDir = builder.assetsDir;
        assetsSuffixMod = builder.assetsSuffixMod;
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    void initAssetsData() {
        assetFiles.clear();
        if (assetsDir != null) {
            listAssets("");
        }
    }

    private void listAssets(String relative) {
        try {
            String[] names = context.getAssets().list(relative.isEmpty() ? assetsDir : assetsDir + "/" + relative);
            if (names == null || names.length == 0) {
                if (!relative.isEmpty()) {
                    assetFiles.add(relative);
                }
                return;
            }
            for (String name : names) {
                listAssets(relative.isEmpty() ? name : relative + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) || path == null) {
            return null;
        }
        String mimeType = MIME_TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        if (mimeType == null) {
            return null;
        }
        try {
            for (String asset : assetFiles) {
                if (assetsSuffixMod ? path.endsWith("/" + asset) : path.equals("/" + asset)) {
                    return new WebResourceResponse(mimeType, "UTF-8", context.getAssets().open(assetsDir + "/" + asset));
                }
            }
            File cached = new File(cachePath, key(url));
            if (!cached.exists() && !fetch(url, cached)) {
                return null;
            }
            cached.setLastModified(System.currentTimeMillis());
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(cached));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private boolean fetch(String url, File target) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            cachePath.mkdirs();
            File part = new File(cachePath, target.getName() + ".part");
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        trim();
        return true;
    }

    /** Drops the least recently used files until the cache fits its size. */
    private void trim() {
        File[] files = cachePath.listFiles();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > cacheSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String key(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private final Context context;
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private String assetsDir;
        private boolean assetsSuffixMod;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.cachePath = new File(context.getCacheDir(), "cache_webview");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            this.assetsSuffixMod = suffixMod;
            return this;
        }
    }
}
