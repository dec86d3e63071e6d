/*
 * Client for the portal's HTTP JSON API. Each public method wraps one blocking request in
 * Observable.fromCallable, runs it on Schedulers.io and delivers the result on the main thread, so
 * nothing is sent until someone subscribes. Most requests go through exchange, which throws unless
 * the reply's returnCode is "0", so failures arrive in onError. getLiveData reads its reply
 * directly and emits whatever it gets. Each reply's "data" member is parsed by Gson into the
 * result type.
 */
package portal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.request.result.AssetList;
import com.request.result.FavIdDataItem;
import com.request.result.GetFavoritesResultData;
import com.request.result.GetLiveDataResult;
import com.request.result.ResourceSearchResult;
import com.tordemex.adamantium.ui.PanelAdultNative;

import com.request.result.AssetData;

import core.AppContext;

import home.HomeVodExtra;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The portal server's client: requests run on the io scheduler, answers come back on the main thread. */
public final class PortalHelper {
    /**
     * Companion.get() always returns the one shared instance; Gson is thread-safe, so concurrent
     * io-thread requests can share its gson.
     */
    public static final Companion Companion = new Companion();
    private static final PortalHelper instance = new PortalHelper();
    private static final String DEFAULT_BASE = "https://portal.example/api/";
    /**
     * Posts each task to a Handler on the main Looper; observeOn(main) uses it so that subscribers
     * run on the UI thread.
     */
    private static final Scheduler main = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    private final Gson gson = new Gson();

    public static final class Companion {
        private Companion() {
        }

        public PortalHelper get() {
            return instance;
        }
    }

    /** The main thread, as an Rx scheduler. */
    public static Scheduler mainThread() {
        return main;
    }

    /** The rows of a home VOD column. */
    public Observable<ArrayList<HomeVodExtra>> getHomeColumn(String columnCode) {
        return Observable.fromCallable(() -> {
            // The column code is URL-encoded so that spaces or '&' cannot break the query string.
            JsonObject reply = get("home?columnCode=" + URLEncoder.encode(columnCode, "UTF-8"));
            ArrayList<HomeVodExtra> rows = gson.fromJson(reply.get("data"),
                    new TypeToken<ArrayList<HomeVodExtra>>() { }.getType());
            // A missing data member makes Gson return null, and RxJava 2 turns a null from
            // fromCallable into an error, so an empty list is emitted in its place.
            return rows == null ? new ArrayList<HomeVodExtra>() : rows;
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** The titles of a column, category or topic. */
    public Observable<ArrayList<AssetList>> getColumnTitles(String code) {
        return titles("column?columnCode=", code);
    }

    /** The titles a request answers, one parameter encoded on its end. */
    private Observable<ArrayList<AssetList>> titles(String request, String parameter) {
        return Observable.fromCallable(() -> {
            // Each request prefix passed in already ends with "=", and the encoded parameter is
            // appended to it.
            ArrayList<AssetList> titles = gson.fromJson(get(request + URLEncoder.encode(parameter, "UTF-8")).get("data"),
                    new TypeToken<ArrayList<AssetList>>() { }.getType());
            return titles == null ? new ArrayList<AssetList>() : titles;
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** One page of the portal's search: the resources matching keyword, and how many there are. */
    public Observable<ResourceSearchResult> search(String keyword, String searchType, int pageNumber, int pageSize) {
        return Observable.fromCallable(() -> {
            // For example, keyword "a b", type "vod", page 2 and size 20 give
            // search?keyword=a+b&searchType=vod&pageNumber=2&pageSize=20; the ints need no
            // encoding.
            JsonObject reply = get("search?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&searchType="
                    + URLEncoder.encode(searchType, "UTF-8") + "&pageNumber=" + pageNumber + "&pageSize=" + pageSize);
            ResourceSearchResult page = gson.fromJson(reply.get("data"), ResourceSearchResult.class);
            return page == null ? new ResourceSearchResult() : page;
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** The user's favourites. */
    public Observable<GetFavoritesResultData> getFavorites() {
        return Observable.fromCallable(() -> {
            GetFavoritesResultData data = gson.fromJson(get("favorites").get("data"), GetFavoritesResultData.class);
            // When data is missing, an empty list with a count of 0 is emitted.
            return data == null ? new GetFavoritesResultData(new ArrayList<>(), 0) : data;
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** Adds a favourite; emits the portal's favourite id with the content id. */
    public Observable<FavIdDataItem> addFavorite(String contentId, String type) {
        return Observable.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("contentId", contentId);
            body.addProperty("type", type);
            return gson.fromJson(post("favorites/add", body).get("data"), FavIdDataItem.class);
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** Deletes these favourites; emits the ids once the portal has removed them. */
    public Observable<List<Integer>> deleteFavorites(List<Integer> ids) {
        return Observable.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.add("ids", gson.toJsonTree(ids));
            // Only exchange's returnCode check is applied to the reply; the ids passed in are
            // emitted unchanged.
            post("favorites/delete", body);
            return ids;
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** A VOD title's detail, with its episodes. */
    public Observable<AssetData> getVodDetail(String contentId) {
        return Observable.fromCallable(() -> gson.fromJson(
                get("detail?contentId=" + URLEncoder.encode(contentId, "UTF-8")).get("data"), AssetData.class))
                .subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** The titles like this one. */
    public Observable<ArrayList<AssetList>> getSimilar(String contentId) {
        return titles("similar?contentId=", contentId);
    }

    /** The address that plays a title or one of its episodes. */
    public Observable<String> getPlayUrl(String contentId) {
        // data must be an object holding a url string; if it is not, the callable throws and the
        // error reaches onError.
        return Observable.fromCallable(() -> get("play?contentId=" + URLEncoder.encode(contentId, "UTF-8"))
                .getAsJsonObject("data").get("url").getAsString())
                .subscribeOn(Schedulers.io()).observeOn(main);
    }

    private JsonObject get(String query) throws IOException {
        return exchange(query, null);
    }

    private JsonObject post(String query, JsonObject body) throws IOException {
        return exchange(query, body);
    }

    /** GET base + query, or POST the JSON body; throws unless the answer's returnCode is "0". */
    private JsonObject exchange(String query, JsonObject body) throws IOException {
        // base() is read on every request, so a changed system property takes effect on the next
        // call.
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + query).openConnection();
        try {
            // Allows 15 s to connect and 20 s between reads; a timeout throws and ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            // With a body the request becomes a POST, because setDoOutput with no method set makes
            // HttpURLConnection send a POST.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes("UTF-8"));
                }
            }
            // getInputStream throws for an HTTP error status, so those replies never reach the
            // returnCode check.
            JsonObject reply = gson.fromJson(read(connection.getInputStream()), JsonObject.class);
            // A reply without a returnCode member also fails the check below.
            String code = reply.has("returnCode") ? reply.get("returnCode").getAsString() : "";
            if (!"0".equals(code)) throw new IOException("portal" + code);
            return reply;
        } finally {
            // Runs after both success and failure, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * A live column's channels. Every returnCode is emitted (the presenter reads "304" and the
     * errors); each parsed result goes through PanelAdultNative.capture first.
     */
    public Observable<GetLiveDataResult> getLiveData(int channelType, String dataVersion, String expireTime) {
        // The URL is built here rather than through exchange, so replies with any returnCode,
        // "304" included, are parsed and emitted instead of thrown.
        return Observable.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(base() + "live?channelType=" + channelType
                    + "&dataVersion=" + URLEncoder.encode(dataVersion, "UTF-8")
                    + "&expireTime=" + URLEncoder.encode(expireTime, "UTF-8")).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                GetLiveDataResult result = gson.fromJson(read(connection.getInputStream()), GetLiveDataResult.class);
                // capture receives each parsed result before any subscriber does.
                PanelAdultNative.capture(result);
                return result;
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io()).observeOn(main);
    }

    /** The string portal_api_base, which the system property portal.api.base overrides. */
    private static String base() {
        Context context = AppContext.Companion.getContext();
        String configured = DEFAULT_BASE;
        // getIdentifier returns 0 for a missing resource, so with no context or no portal_api_base
        // string the built-in default is kept.
        int id = context == null ? 0
                : context.getResources().getIdentifier("portal_api_base", "string", context.getPackageName());
        if (id != 0) configured = context.getString(id);
        // A set portal.api.base system property takes precedence over both the resource and the
        // default.
        return System.getProperty("portal.api.base", configured);
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until the end of the stream, then decodes the whole body as
            // UTF-8, so a character split across two chunks is still decoded whole.
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
