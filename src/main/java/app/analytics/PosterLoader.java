package app.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.request.result.Poster;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads artwork from its URL into an ImageView, with a placeholder meanwhile. */
public final class PosterLoader {
    public static final PosterLoader INSTANCE = new PosterLoader();

    /** Which of an item's posters to show. */
    public enum PosterType { Icon, Poster }

    private static final ExecutorService loader = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "poster-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    private PosterLoader() {
    }

    /** Kotlin's default-argument form of loadImage (error defaults to the placeholder). */
    public static void loadImage(PosterLoader loader, String url, ImageView target, Context context, int placeholder,
            int error, int mask, Object marker) {
        loader.loadImage(url, target, context, placeholder, (mask & 16) != 0 ? placeholder : error);
    }

    /** Kotlin's default-argument form of loadPosters (error defaults to the placeholder). */
    public static void loadPosters(PosterLoader loader, List<Poster> posters, PosterType type, ImageView target,
            Context context, int placeholder, int error, int mask, Object marker) {
        loader.loadImage(pick(posters, type), target, context, placeholder, (mask & 32) != 0 ? placeholder : error);
    }

    /** The poster of this type into the view, showing the placeholder drawable until it loads or when none loads. */
    public static void loadPoster(List<Poster> posters, PosterType type, ImageView target, Context context,
            Drawable placeholder) {
        target.setImageDrawable(placeholder);
        INSTANCE.loadImage(pick(posters, type), target, context, 0, 0);
    }

    /** The poster of this type, else the first one; null when there is none. */
    private static String pick(List<Poster> posters, PosterType type) {
        if (posters == null || posters.isEmpty()) return null;
        for (Poster poster : posters) {
            if (type.name().toLowerCase(Locale.ROOT).equals(poster.getFileType())) return poster.getFileUrl();
        }
        return posters.get(0).getFileUrl();
    }

    public void loadImage(final String url, final ImageView target, Context context, int placeholder, final int error) {
        if (placeholder != 0) target.setImageResource(placeholder);
        target.setTag(url);
        if (url == null || url.isEmpty()) {
            if (error != 0) target.setImageResource(error);
            return;
        }
        loader.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                // A recycled view may show another item by now.
                if (!url.equals(target.getTag())) return;
                if (loaded != null) target.setImageBitmap(loaded);
                else if (error != 0) target.setImageResource(error);
            });
        });
    }
}
