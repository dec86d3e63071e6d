/*
 * Builds analytics payloads from the current user session, the device build and the app version
 * code, and sends the Bundle-based ones to FirebaseAnalytics under fixed event names. Four nested
 * interfaces each expose one shared holder object; the tracking methods look up event names and
 * parameter keys through those holders so every payload uses the same key strings. Each tracking
 * method follows the same path: stamp a time, read the serial number and user id from UserSession,
 * add the version code from VersionUtils and the model and release from Build, then either fill a
 * HashMap or fill a Bundle and call logEvent. The only state shared between calls is
 * lastEventTime, which links trackAdEvent calls, so a non-show-time ad call must come before a
 * show-time call for the elapsed seconds to be meaningful.
 */
package app.analytics;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import util.DeviceUtils;
import app.user.UserSession;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.request.result.AssetData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import version.VersionUtils;
import kotlin.jvm.internal.Intrinsics;
import core.AppContext;

/**
 * Tracks analytics events through FirebaseAnalytics.
 */
public final class AnalyticsReporter {
    /** Channel event names. */
    public interface ChannelEvents {
        /**
         * Holds the channel event-name strings behind getters; the private constructor and the
         * static field mean exactly one object exists, reached through ChannelEvents.instance. A
         * class nested in an interface is implicitly public and static.
         */
        final class ChannelEventNames {
            /**
             * Created eagerly when the class initializes; the string constants below are
             * compile-time constants, so their position relative to this field does not affect
             * their values.
             */
            static final ChannelEventNames instance = new ChannelEventNames();
            /**
             * These literals are the event names callers report; changing one changes the name
             * reported for that action.
             */
            private static final String FAV_VOD_EVENT = "CH_FAV_VOD";
            private static final String PLAY_EVENT = "CH_PLAY";
            private static final String PLAY_FREE_EVENT = "CH_PLAY_FREE";
            private static final String PLAY_RANK_EVENT = "CH_PLAY_RANK";
            private static final String PLAY_RECOMMEND_EVENT = "CH_PLAY_RECOMMEND";
            private static final String PLAY_TOPIC_EVENT = "CH_PLAY_TOPIC";
            private static final String PLAY_VOD_EVENT = "CH_PLAY_VOD";
            private static final String SUBSCRIBE_VOD_EVENT = "CH_SUBSCRIBE_VOD";

            /**
             * Private so no second holder can be created; callers must use the shared instance.
             */
            private ChannelEventNames() {}

            /**
             * Getters are instance methods, so callers reach the constants through the shared
             * instance rather than by static access.
             */
            public final String getFavVodEvent() {
                return FAV_VOD_EVENT;
            }

            public final String getPlayEvent() {
                return PLAY_EVENT;
            }

            public final String getPlayFreeEvent() {
                return PLAY_FREE_EVENT;
            }

            public final String getPlayRecommendEvent() {
                return PLAY_RECOMMEND_EVENT;
            }

            public final String getPlayTopicEvent() {
                return PLAY_TOPIC_EVENT;
            }

            public final String getPlayVodEvent() {
                return PLAY_VOD_EVENT;
            }

            public final String getSubscribeVodEvent() {
                return SUBSCRIBE_VOD_EVENT;
            }
        }

        /**
         * Interface fields are implicitly public static final, so this aliases the nested
         * singleton and lets callers write ChannelEvents.instance.getPlayEvent().
         */
        ChannelEventNames instance = ChannelEventNames.instance;
    }

    /** Pause-ad event names. */
    public interface AdEvents {
        /**
         * Holds the two pause-ad event names that trackAdEvent tells apart.
         */
        final class AdEventNames {
            static final AdEventNames instance = new AdEventNames();
            private static final String PAUSE_AD_EVENT = "CH_PAUSE_AD";
            /**
             * trackAdEvent compares its eventKey against this value; a match measures elapsed
             * time, while any other key restarts the timer.
             */
            private static final String PAUSE_AD_SHOWTIME_EVENT = "CH_PAUSE_AD_SHOWTIME";

            private AdEventNames() {}

            public final String getPauseAdEvent() {
                return PAUSE_AD_EVENT;
            }

            public final String getPauseAdShowTimeEvent() {
                return PAUSE_AD_SHOWTIME_EVENT;
            }
        }

        /**
         * Public alias to the single AdEventNames object, used by trackAdEvent for its comparison.
         */
        AdEventNames instance = AdEventNames.instance;
    }

    /** Live-channel event names. */
    public interface LiveEvents {
        /**
         * Holds the live-channel event names; trackChannelEvent compares its eventKey against the
         * favorite and play values.
         */
        final class LiveEventNames {
            static final LiveEventNames instance = new LiveEventNames();
            private static final String FAV_LIVE_EVENT = "CH_FAV_LIVE";
            private static final String PLAY_LIVE_EVENT = "CH_PLAY_LIVE";
            private static final String RESERVATION_EVENT = "RESERVATION";

            private LiveEventNames() {}

            /**
             * Returned value is the key trackChannelEvent matches for a favorite action.
             */
            public final String getFavLiveEvent() {
                return FAV_LIVE_EVENT;
            }

            public final String getPlayLiveEvent() {
                return PLAY_LIVE_EVENT;
            }

            public final String getReservationEvent() {
                return RESERVATION_EVENT;
            }
        }

        /**
         * Public alias to the single LiveEventNames object, read by trackChannelEvent.
         */
        LiveEventNames instance = LiveEventNames.instance;
    }

    /** Analytics parameter keys. */
    public interface AnalyticsParams {
        /**
         * Holds the parameter key strings shared by the HashMap and Bundle payloads, so both kinds
         * of payload use identical keys.
         */
        final class ParamKeys {
            static final ParamKeys instance = new ParamKeys();
            private static final String adShowTimeKey = "adShowTime";
            private static final String apkVersionKey = "apkVersion";
            private static final String channelIdKey = "channelID";
            private static final String channelNameEpisodeKey = "channelNameEpisode";
            private static final String channelNameKey = "channelName";
            private static final String deviceModelKey = "deviceModel";
            private static final String downloadExceptionKey = "download_exception";
            private static final String mediaCodecKey = "mediaCodec";
            private static final String msgKey = "msg";
            private static final String patchCostTimeKey = "patch_cost_time";
            private static final String patchExceptionKey = "patch_exception";
            private static final String patchOldVersionKey = "patch_old_version";
            private static final String patchResultKey = "patch_result";
            private static final String playerKey = "player";
            /**
             * Used by trackReservationEvent in place of the startTime key, so reservation payloads
             * carry their timestamp under this name instead.
             */
            private static final String reservationTimeKey = "RESERVATION_time";
            private static final String searchTypeKey = "searchType";
            private static final String serveIpKey = "serveIP";
            /**
             * Paired with UserSession.instance.getSn() in almost every payload.
             */
            private static final String snKey = "sn";
            private static final String startTimeKey = "startTime";
            private static final String subscribeStatusKey = "subscribe_status";
            private static final String sysVersionKey = "sysVersion";
            private static final String thumbnailNameKey = "thumbnailName";
            private static final String thumbnailShowKey = "thumbnailShow";
            private static final String topicChannelNameKey = "topicChannelName";
            private static final String userIdKey = "userId";

            private ParamKeys() {}

            public final String getAdShowTimeKey() {
                return adShowTimeKey;
            }

            public final String getApkVersionKey() {
                return apkVersionKey;
            }

            public final String getChannelIdKey() {
                return channelIdKey;
            }

            public final String getChannelNameKey() {
                return channelNameKey;
            }

            public final String getDeviceModelKey() {
                return deviceModelKey;
            }

            public final String getDownloadExceptionKey() {
                return downloadExceptionKey;
            }

            public final String getMediaCodecKey() {
                return mediaCodecKey;
            }

            public final String getPlayerKey() {
                return playerKey;
            }

            public final String getReservationTimeKey() {
                return reservationTimeKey;
            }

            public final String getSearchTypeKey() {
                return searchTypeKey;
            }

            public final String getSnKey() {
                return snKey;
            }

            public final String getStartTimeKey() {
                return startTimeKey;
            }

            public final String getSubscribeStatusKey() {
                return subscribeStatusKey;
            }

            public final String getSysVersionKey() {
                return sysVersionKey;
            }

            public final String getUserIdKey() {
                return userIdKey;
            }
        }

        /**
         * Public alias named keys; every tracking method reads its key strings through
         * AnalyticsParams.keys.
         */
        ParamKeys keys = ParamKeys.instance;
    }

    /**
     * Wall-clock milliseconds of the last trackAdEvent call whose key was not the show-time event.
     * It starts at 0 and is static, so one value is shared by all callers.
     */
    private static long lastEventTime;
    /**
     * Single shared reporter; the private constructor keeps it the only instance.
     */
    public static final AnalyticsReporter instance = new AnalyticsReporter();
    /**
     * Depends on instance above: static initializers run in textual order, so moving this line
     * above instance would read null and throw during class loading. The resulting value is
     * "AnalyticsReporter".
     */
    private static final String TAG = AnalyticsReporter.instance.getClass().getSimpleName();
    /**
     * Second-resolution timestamp pattern used for map payloads and a few bundles; the
     * pattern-only constructor uses the device's default locale and time zone.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only pattern; most bundle events use it for the startTime key, so those events carry
     * only the date.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static String cachedValue = "";

    /**
     * Private so that instance stays the only reporter.
     */
    private AnalyticsReporter() {}

    /** Tracks an asset click; the parameters are collected but not sent. */
    public final void trackAssetClick(String eventKey, AssetData assetData) {
        // Payload: call-time timestamp, serial number, the asset's content id and its name.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getChannelIdKey(), assetData.getContentId());
        String name = assetData.getName();
        // A null name is stored as an empty string; the content id is stored as returned, since
        // HashMap accepts null values.
        params.put(paramKeys.getChannelNameKey(), name == null ? "" : name);
        AppContext.Companion.getContext();
    }

    /** Tracks an asset view; the parameters are collected but not sent. */
    public final void trackAssetView(String eventKey, AssetData assetData) {
        // Builds the same four fields as trackAssetClick from the same AssetData getters.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getChannelIdKey(), assetData.getContentId());
        String name = assetData.getName();
        params.put(paramKeys.getChannelNameKey(), name == null ? "" : name);
        AppContext.Companion.getContext();
    }

    /** Tracks a pause-ad event; the show-time event records seconds since the previous pause-ad event. */
    public final void trackAdEvent(String eventKey, String name) {
        // Payload: call-time timestamp, serial number and the caller's name under the channelName
        // key; the show-time branch adds an elapsed-seconds field.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getChannelNameKey(), name);
        // Intrinsics.areEqual is a null-tolerant equals, so a null eventKey does not throw and
        // takes the else branch.
        if (Intrinsics.areEqual(eventKey, AdEvents.instance.getPauseAdShowTimeEvent())) {
            // Integer division truncates: with lastEventTime at 10,000 and now at 12,999 the
            // result is 2999 / 1000 = 2. If no non-show-time call has happened yet, lastEventTime
            // is 0 and the result is whole seconds since the epoch.
            long elapsed = (System.currentTimeMillis() - lastEventTime) / 1000;
            params.put(paramKeys.getAdShowTimeKey(), String.valueOf(elapsed));
        } else {
            // Every key other than the show-time event restarts the timer, including null. A
            // show-time call leaves the timer unchanged, so two show-time calls in a row both
            // measure from the same start.
            lastEventTime = System.currentTimeMillis();
        }
        AppContext.Companion.getContext();
    }

    /** Tracks live channel play/favorite. */
    public final void trackChannelEvent(String eventKey, String channelCode, String name, long duration) {
        // Payload: call-time timestamp, serial number, channel code and channel name.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getChannelIdKey(), channelCode);
        params.put(paramKeys.getChannelNameKey(), name);
        LiveEvents.LiveEventNames liveEvents = LiveEvents.instance;
        // Branches on the two live event names; a key matching neither ends the method once the
        // map is built.
        if (Intrinsics.areEqual(eventKey, liveEvents.getFavLiveEvent())) {
            AppContext.Companion.getContext();
        } else if (Intrinsics.areEqual(eventKey, liveEvents.getPlayLiveEvent())) {
            AppContext.Companion.getContext();
        }
    }

    /** Tracks a reservation event. */
    public final void trackReservationEvent(String eventKey, String name) {
        // Uses the reservation-time key instead of startTime, with the serial number and the
        // caller's name.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getReservationTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getChannelNameKey(), name);
        AppContext.Companion.getContext();
    }

    /** Logs user info. */
    public final void logUserInfo(String userId, String apkVersion, String deviceModel, String sysVersion, String eventId) {
        // Unlike the other info methods, user id, version, model and system version come from the
        // caller rather than from UserSession and Build.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getUserIdKey(), userId);
        params.put(paramKeys.getApkVersionKey(), apkVersion);
        params.put(paramKeys.getDeviceModelKey(), deviceModel);
        params.put(paramKeys.getSysVersionKey(), sysVersion);
        AppContext.Companion.getContext();
    }

    /** Logs the player in use. */
    public final void logPlayerInfo(String player) {
        // Collects the same device snapshot as logHomeInfo except the serial number, plus the
        // player name the caller passes in.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        // The version code is an int from VersionUtils; it is stored as text because the map holds
        // strings.
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        params.put(paramKeys.getPlayerKey(), player);
        AppContext.Companion.getContext();
    }

    /**
     * Collects the common snapshot: timestamp, serial number, user id, version code, Build.MODEL
     * and Build.VERSION.RELEASE. trackTabSearchClick, trackUserFeedback and trackAppStart build
     * the same six fields.
     */
    public final void logHomeInfo() {
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        AppContext.Companion.getContext();
    }

    /** Logs a non-fatal exception; keeps the first 50 characters of the stack trace. */
    public final void logException(Exception exception) {
        // Payload: timestamp, serial number, version code, model and a shortened stack trace;
        // exception must be non-null because getCause is called on it directly.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        // Prefers the cause over the wrapper, so an exception wrapping a timeout reports the
        // timeout's trace rather than the wrapper's.
        String stackTrace = Log.getStackTraceString(exception.getCause() != null ? exception.getCause() : exception);
        // Keeps characters 0 to 49; a 300-character trace is cut to its first 50 characters, which
        // usually covers only the exception class and the start of its message.
        if (stackTrace.length() > 50) {
            stackTrace = stackTrace.substring(0, 50);
        }
        // Stored under the literal "extra" rather than a ParamKeys key; trackInviteFriendAd,
        // trackTypeEvent and trackPlayerSubtitleSwitch use the same literal.
        params.put("extra", stackTrace);
        AppContext.Companion.getContext();
    }

    /**
     * Replaces the shared static value, so the last call from any caller wins.
     */
    public final void setCachedValue(String value) {
        cachedValue = value;
    }

    /** Tracks filter type selection. */
    public final void trackFilterTypeSelect(int filterType) {
        // Collects the common six-field snapshot plus the filter type converted to text.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        params.put("filter_type", String.valueOf(filterType));
        AppContext.Companion.getContext();
    }

    /** Tracks filter condition. */
    public final void trackFilterCondition(int filterType) {
        // The bundle uses the day-only date, and the version code and filter type are stored as
        // ints rather than text.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putInt("filter_type", filterType);
        // getInstance with the application context returns the shared analytics object; logEvent
        // records the bundle under the fixed event name.
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_FILTER_CONDITION", bundle);
    }

    /** Tracks the filter button click. */
    public final void trackFilterClick() {
        // Same day-only date and int version as trackFilterCondition, plus model and system
        // version, with no filter field.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_FILTER", bundle);
    }

    /** Tracks media codec info, one entry per codec list. */
    public final void trackMediaCodecInfo(List<?> codecInfo) {
        // Collects timestamp, user id, version code, model and release, then one entry per element
        // of codecInfo.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        // Every element must itself be a List, or the cast throws ClassCastException. A
        // two-element list produces the keys mediaCodec0 and mediaCodec1; an empty list adds no
        // codec entries.
        for (int index = 0; index < codecInfo.size(); index++) {
            List<?> codecs = (List<?>) codecInfo.get(index);
            // The key is the mediaCodec prefix with the index appended; the value is the inner
            // list's toString, which for standard lists reads like "[a, b]".
            params.put(paramKeys.getMediaCodecKey() + index, codecs.toString());
        }
        AppContext.Companion.getContext();
    }

    /** Tracks download failure. */
    public final void trackDownloadFailed(String exception) {
        // This event carries the version code as text, while the filter, menu and search events
        // put it as an int, so one parameter has two types across events.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        // The exception text is sent exactly as the caller passed it.
        bundle.putString(paramKeys.getDownloadExceptionKey(), exception);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_ADD_DOWNLOAD_FAILED", bundle);
    }

    /** Tracks home menu navigation selection. */
    public final void trackHomeMenuClick(int entrance) {
        // Payload: serial number, user id, day-only date, int version code and the int entrance
        // value under "entrance".
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putInt("entrance", entrance);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_HOME_MENU", bundle);
    }

    /** Sets user id on the analytics instance. */
    public final void setUserId(String sn) {
        // Passes the serial number, not the UserSession user id, as the analytics user id; it
        // applies to events the shared analytics object logs afterward.
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).setUserId(sn);
    }

    public final void trackTabSearchClick() {
        // Builds the common six-field snapshot with no event-specific field.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        AppContext.Companion.getContext();
    }

    public final void trackUserFeedback() {
        // Builds the same six-field snapshot as trackTabSearchClick.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        AppContext.Companion.getContext();
    }

    public final void trackAppStart() {
        // Builds the same six-field snapshot as trackTabSearchClick.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        AppContext.Companion.getContext();
    }

    /** Tracks the force-bind choice. */
    public final void trackForceBind(boolean bindNow) {
        // Omits serial number and user id; the boolean is recorded as "bindNow" when true and
        // "later" when false.
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put("force_bind_type", bindNow ? "bindNow" : "later");
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        AppContext.Companion.getContext();
    }

    /** Tracks the invite-friend ad click. */
    public final void trackInviteFriendAd(String type) {
        // Neither payload carries a timestamp; both hold serial number, user id, version code as
        // text, model and the type under "extra".
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put("extra", type);
        AppContext.Companion.getContext();
        // The bundle is filled separately from the map, so a field added to one payload must be
        // added to the other by hand to keep them in step.
        Bundle bundle = new Bundle();
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString("extra", type);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_INVITE_FRIEND_AD", bundle);
    }

    /** Tracks search result no data. */
    public final void trackSearchNoResult(String keyword, int entrance) {
        // Payload: serial number, user id, day-only date, int version code, the keyword and the
        // int entrance; trackVodDetailFromSearch builds the same fields.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putString("search_keyword", keyword);
        bundle.putInt("search_entrance", entrance);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_SEARCH_NO_RESULT", bundle);
    }

    /** Tracks match subscribe/unsubscribe. */
    public final void trackMatchSubscribe(boolean subscribed) {
        // Carries the five device and user fields as text, plus the subscription state.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        // The boolean is reported as one of two fixed strings rather than as a boolean, so queries
        // must match those exact literals.
        bundle.putString(paramKeys.getSubscribeStatusKey(), subscribed ? "subscribe" : "unsubscibe");
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_MATCH_SUBSCRIBE", bundle);
    }

    /** Tracks search type; "1", "2" and "3" are reported by name. */
    public final void trackSearchType(String type) {
        // Carries the five device and user fields as text, plus the search type under the
        // searchType key.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        String searchTypeKey = paramKeys.getSearchTypeKey();
        // A switch on a String calls hashCode on it, so a null type throws NullPointerException
        // before any event is sent.
        switch (type) {
            case "1":
                type = "Movies";
                break;
            case "2":
                type = "Series";
                break;
            case "3":
                type = "Cast";
                break;
            default:
                break;
        }
        // "2" is sent as "Series"; any code outside "1" to "3", such as "4", is sent unchanged.
        bundle.putString(searchTypeKey, type);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_MATCH_SEARCH_TYPE", bundle);
    }

    /** Tracks subtitle switch. */
    public final void trackPlayerSubtitleSwitch(boolean state, String selectedAudio) {
        // Puts the date and serial number through AnalyticsParams.keys directly before taking the
        // local alias; the result is the same as using paramKeys throughout.
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsParams.keys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putString(AnalyticsParams.keys.getSnKey(), UserSession.instance.getSn());
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        // The switch state is stored as a boolean and the selected audio under the literal
        // "extra".
        bundle.putBoolean("state", state);
        bundle.putString("extra", selectedAudio);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_VOD_SUBTITLE_SWITCH", bundle);
    }

    /**
     * The smallest payload: timestamp, serial number and version code.
     */
    public final void logSessionStart() {
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        AppContext.Companion.getContext();
    }

    /** Tracks the download button click. */
    public final void trackDownloadButton() {
        // Carries the five device and user fields as text, with no timestamp.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_DOWNLOAD_BUTTON", bundle);
    }

    /** Tracks a successful download. */
    public final void trackDownloadSuccess() {
        // Same five fields as trackDownloadButton, under the success event name.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_DOWNLOAD_SUCCESS", bundle);
    }

    /**
     * Collects the six-field snapshot plus the caller's type under "extra".
     */
    public final void trackTypeEvent(String type) {
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        params.put("extra", type);
        AppContext.Companion.getContext();
    }

    /** Tracks entering VOD detail from search. */
    public final void trackVodDetailFromSearch(String keyword, int entrance) {
        // Same fields as trackSearchNoResult; only the event name differs.
        Bundle bundle = new Bundle();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putString("search_keyword", keyword);
        bundle.putInt("search_entrance", entrance);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_ENTER_VOD_DETAIL_ON_SEARCH", bundle);
    }

    /**
     * The map and the bundle carry the same seven fields, including a composite error string.
     */
    public final void trackSubtitleDownloadError(String programId, String errorMessage) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsParams.keys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(AnalyticsParams.keys.getDeviceModelKey(), Build.MODEL);
        params.put(AnalyticsParams.keys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(AnalyticsParams.keys.getSysVersionKey(), Build.VERSION.RELEASE);
        params.put(AnalyticsParams.keys.getUserIdKey(), UserSession.instance.getUserId());
        params.put("programId", programId);
        // Joins four parts with underscores: program "P1", user "U9" and error "timeout" give
        // "P1_U9_timeout_" followed by the formatted time. A null part appears as the text "null".
        params.put("subtitle_download_error", programId + "_" + UserSession.instance.getUserId() + "_" + errorMessage + "_" + dateTimeFormat.format(new Date()));
        AppContext.Companion.getContext();
        // Each format(new Date()) call reads the clock again, so the startTime value and the time
        // inside the composite string can differ if a second boundary passes between the calls.
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsParams.keys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        bundle.putString(AnalyticsParams.keys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(AnalyticsParams.keys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(AnalyticsParams.keys.getSysVersionKey(), Build.VERSION.RELEASE);
        bundle.putString(AnalyticsParams.keys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString("programId", programId);
        bundle.putString("subtitle_download_error", programId + "_" + UserSession.instance.getUserId() + "_" + errorMessage + "_" + dateTimeFormat.format(new Date()));
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_SUBTITLE_DOWNLOAD_FAILD", bundle);
    }

    /**
     * Payload: day-only date, serial number, user id, int version code and the channel name.
     */
    public final void trackParentLock(String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsParams.keys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putString(AnalyticsParams.keys.getSnKey(), UserSession.instance.getSn());
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putString(paramKeys.getChannelNameKey(), channelName);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_PARENT_LOCK", bundle);
    }

    /**
     * Same payload as trackSearchNoResult, but the caller chooses the event name;
     * trackEventWithSearch("EVENT_SEARCH_NO_RESULT", k, e) sends the same event as
     * trackSearchNoResult(k, e).
     */
    public final void trackEventWithSearch(String event, String keyword, int entrance) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsParams.keys.getSnKey(), UserSession.instance.getSn());
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(AnalyticsParams.keys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putInt(AnalyticsParams.keys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putString("search_keyword", keyword);
        bundle.putInt("search_entrance", entrance);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent(event, bundle);
    }

    /** Tracks click on home search. */
    public final void trackHomeSearchClick() {
        // Payload: day-only date, serial number, user id, int version code, model and system
        // version.
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsParams.keys.getStartTimeKey(), dateFormat.format(new Date()));
        bundle.putString(AnalyticsParams.keys.getSnKey(), UserSession.instance.getSn());
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putInt(paramKeys.getApkVersionKey(), VersionUtils.getVersionCode(AppContext.Companion.getContext()));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString(paramKeys.getSysVersionKey(), Build.VERSION.RELEASE);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_HOME_SEARCH", bundle);
    }

    /**
     * Records a Mosaico channel selection with serial number, user id, version code, model and the
     * channel code.
     */
    public final void trackMosaicoChannelClick(String channelCode) {
        // A null channel code records nothing; the session and build values are not checked.
        if (channelCode == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put("channelCode", channelCode);
        AppContext.Companion.getContext();
        Bundle bundle = new Bundle();
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString("channelCode", channelCode);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_MOSAICO_CHANNEL_CLICK", bundle);
    }

    /**
     * Both codes are required; if either is null the method returns before building either
     * payload.
     */
    public final void trackMosaicoItemClick(String subChannelCode, String channelCode) {
        if (subChannelCode == null || channelCode == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put("mosaicoSubChannelCode", subChannelCode);
        params.put("mosaicoChannelCode", channelCode);
        AppContext.Companion.getContext();
        Bundle bundle = new Bundle();
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString("mosaicoSubChannelCode", subChannelCode);
        bundle.putString("mosaicoChannelCode", channelCode);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_MOSAICO_ITEM_CLICK", bundle);
    }

    /**
     * Same guard and fields as trackMosaicoItemClick, sent under the back-click event name.
     */
    public final void trackMosaicoBackClick(String subChannelCode, String channelCode) {
        if (subChannelCode == null || channelCode == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getDeviceModelKey(), Build.MODEL);
        params.put("mosaicoSubChannelCode", subChannelCode);
        params.put("mosaicoChannelCode", channelCode);
        AppContext.Companion.getContext();
        Bundle bundle = new Bundle();
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getDeviceModelKey(), Build.MODEL);
        bundle.putString("mosaicoSubChannelCode", subChannelCode);
        bundle.putString("mosaicoChannelCode", channelCode);
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_MOSAICO_BACK_CLICK", bundle);
    }

    /**
     * Collects timestamp, version code, build fingerprint, model and the device serial.
     */
    public final void logDeviceInfo() {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsParams.keys.getStartTimeKey(), dateTimeFormat.format(new Date()));
        params.put(AnalyticsParams.keys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        String fingerPrint = Build.FINGERPRINT;
        // A null fingerprint is recorded as "unknown", so the key is always present with a
        // non-null value.
        if (fingerPrint == null) {
            fingerPrint = "unknown";
        }
        params.put("finger_print", fingerPrint);
        params.put(AnalyticsParams.keys.getDeviceModelKey(), Build.MODEL);
        // The serial from DeviceUtils is stored under "B29" exactly as returned.
        String serial = DeviceUtils.getSerial();
        params.put("B29", serial);
        AppContext.Companion.getContext();
    }

    /**
     * Builds the map and then the bundle, each with the same four fields.
     */
    public final void trackQualitySetting(String type, String setting) {
        Map<String, String> params = new HashMap<>();
        // Joins user id, type and setting with underscores: "U9", "video" and "720p" give
        // "U9_video_720p"; a null part appears as "null".
        params.put("type", UserSession.instance.getUserId() + "_" + type + "_" + setting);
        AnalyticsParams.ParamKeys paramKeys = AnalyticsParams.keys;
        params.put(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        params.put(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        params.put(paramKeys.getSnKey(), UserSession.instance.getSn());
        AppContext.Companion.getContext();
        Bundle bundle = new Bundle();
        bundle.putString("type", UserSession.instance.getUserId() + "_" + type + "_" + setting);
        bundle.putString(paramKeys.getApkVersionKey(), String.valueOf(VersionUtils.getVersionCode(AppContext.Companion.getContext())));
        bundle.putString(paramKeys.getUserIdKey(), UserSession.instance.getUserId());
        bundle.putString(paramKeys.getSnKey(), UserSession.instance.getSn());
        FirebaseAnalytics.getInstance(AppContext.Companion.getContext()).logEvent("EVENT_CLICK_QUALITY_SETTING", bundle);
    }
}
