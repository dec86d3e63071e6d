/*
 * Validates a JSON playback edit and holds the result as immutable fields: format, DRM scheme,
 * license URL and headers, ClearKey pairs and a multi-session flag. The constructor throws on the
 * first broken rule, so an instance exists only for accepted input. headers and httpUrl are the
 * shared checks behind the header and URL fields. clearKeyResponse builds a ClearKey JSON Web Key
 * set from the stored pairs, using base64Hex to turn each hex value into unpadded URL-safe base64.
 */
package com.tordemex.adamantium.ui;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackConfig {
    /**
     * licenseUrl is the empty string when the scheme is none or no license_url was given.
     */
    public final String format, scheme, licenseUrl;
    /**
     * Raw Map types holding String names and values, each wrapped as unmodifiable.
     */
    public final Map videoHeaders, licenseHeaders, clearKeys;
    public final boolean multiSession;

    public PlaybackConfig(JSONObject edit) throws URISyntaxException, JSONException {
        // The check is case-sensitive, so "DASH" is rejected while a missing format becomes
        // "auto".
        format = edit.optString("format", "auto");
        if (!Arrays.asList(new String[]{"auto", "dash", "hls", "progressive"}).contains(format)) {
            throw new IllegalArgumentException("Formato no compatible");
        }
        videoHeaders = headers(edit.optJSONObject("headers"));
        JSONObject drm = edit.optJSONObject("drm");
        // A missing drm object is treated as empty, so the scheme defaults to none.
        if (drm == null) drm = new JSONObject();
        scheme = drm.optString("scheme", "none");
        if (!Arrays.asList(new String[]{"none", "widevine", "clearkey"}).contains(scheme)) {
            throw new IllegalArgumentException("DRM no compatible");
        }
        // With scheme none, any license_url and license_headers in the input are ignored.
        licenseUrl = scheme.equals("none") ? "" : drm.optString("license_url", "").trim();
        // Only a non-empty URL is checked here; whether one is required is decided by the scheme
        // rules below.
        if (!licenseUrl.isEmpty()) httpUrl(licenseUrl);
        licenseHeaders = scheme.equals("none") ? Collections.emptyMap()
                : headers(drm.optJSONObject("license_headers"));
        // Ids and keys are lowercased, so two ids differing only in case collapse into one entry,
        // with the later value winning.
        Map<String, String> keys = new LinkedHashMap<String, String>();
        JSONObject clear = drm.optJSONObject("clearkeys");
        if (scheme.equals("clearkey") && clear != null) {
            Iterator<String> it = clear.keys();
            while (it.hasNext()) {
                String kid = it.next(); String key = clear.getString(kid);
                // Both values must be exactly 32 hex digits, which is 16 bytes each.
                if (!kid.matches("(?i)[a-f0-9]{32}") || !key.matches("(?i)[a-f0-9]{32}")) {
                    throw new IllegalArgumentException("ClearKey inválido");
                }
                keys.put(kid.toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
            }
        }
        // The limit is checked after the loop, on the merged lowercase entries.
        if (keys.size() > 32) throw new IllegalArgumentException("Demasiadas claves");
        clearKeys = Collections.unmodifiableMap(keys);
        multiSession = drm.optBoolean("multi_session", false);
        if (scheme.equals("widevine") && licenseUrl.isEmpty()) {
            throw new IllegalArgumentException("Falta la licencia Widevine");
        }
        // Exactly one of a license URL or inline keys is required: a URL with no keys passes,
        // while both or neither is rejected.
        if (scheme.equals("clearkey") && (licenseUrl.isEmpty() == clearKeys.isEmpty())) {
            throw new IllegalArgumentException("ClearKey necesita licencia o KID:KEY");
        }
        // Any DRM scheme rules out progressive, and ClearKey also rules out HLS.
        if ((!scheme.equals("none") && format.equals("progressive"))
                || (scheme.equals("clearkey") && format.equals("hls"))) {
            throw new IllegalArgumentException("Formato incompatible con DRM");
        }
    }

    /**
     * Reads hex two digits at a time, so the input must have even length. Example: "ff" gives
     * buffer 255 and bits 8. One 6-bit group (255 >> 2) & 63 = 63 emits '_', then the two leftover
     * bits shifted left by 4 give 48, 'w', so the result is "_w". A 16-byte key yields 22
     * characters.
     */
    static String base64Hex(String hex) {
        StringBuilder output = new StringBuilder();
        int buffer = 0, bits = 0;
        final String code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int i = 0; i < hex.length(); i += 2) {
            buffer = (buffer << 8) | Integer.parseInt(hex.substring(i, i + 2), 16); bits += 8;
            while (bits >= 6) { bits -= 6; output.append(code.charAt((buffer >> bits) & 63)); }
        }
        // Leftover 2 or 4 bits are padded with zeros on the right, and no '=' padding is added.
        if (bits > 0) output.append(code.charAt((buffer << (6 - bits)) & 63));
        return output.toString();
    }

    /**
     * A null object gives an empty map. The map keeps names in their original case with trimmed
     * values.
     */
    static Map headers(JSONObject raw) throws JSONException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        Set<String> seen = new HashSet<String>();
        if (raw == null) return Collections.unmodifiableMap(out);
        // The count is taken before filtering, so entries later dropped for blank values still
        // count toward the 24.
        if (raw.length() > 24) throw new IllegalArgumentException("Demasiadas cabeceras");
        Iterator<String> it = raw.keys();
        while (it.hasNext()) {
            String name = it.next(), key = name.toLowerCase(Locale.ROOT); String value = raw.getString(name);
            // Names must be 1 to 80 HTTP token characters. Values are capped at 8192 characters
            // and may not hold control characters, tab included. Duplicates are detected ignoring
            // case.
            if (!name.matches("[A-Za-z0-9!#$%&'*+.^_`|~-]{1,80}") || value.length() > 8192
                    || value.matches("(?s).*[\\x00-\\x1f\\x7f].*") || !seen.add(key)) {
                throw new IllegalArgumentException("Cabecera inválida");
            }
            // Reserved names and any name starting with x-app- are rejected ignoring case, not
            // just skipped.
            if (Arrays.asList("connection", "content-length", "transfer-encoding", "proxy-authorization",
                    "proxy-connection", "upgrade", "te", "trailer", "x-session-token", "x-device-id")
                    .contains(key) || key.startsWith("x-app-")) {
                throw new IllegalArgumentException("Cabecera reservada");
            }
            // Blank values pass validation but are silently left out of the result.
            if (!value.trim().isEmpty()) out.put(name, value.trim());
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * Returns its input unchanged when accepted. Malformed syntax throws URISyntaxException, while
     * a wrong scheme, a missing host, user info, spaces or control characters throw
     * IllegalArgumentException.
     */
    public static String httpUrl(String value) throws URISyntaxException {
        URI u = new URI(value); String s = u.getScheme();
        if (s == null || (!s.equalsIgnoreCase("https") && !s.equalsIgnoreCase("http"))
                || u.getHost() == null || u.getUserInfo() != null
                || value.matches("(?s).*[\\x00-\\x20\\x7f].*")) {
            throw new IllegalArgumentException("URL de reproducción inválida");
        }
        return value;
    }

    public boolean needed() {
        // False only when every setting is at its default: auto format, no DRM and no video
        // headers.
        return !format.equals("auto") || !scheme.equals("none") || !videoHeaders.isEmpty();
    }

    /**
     * Each pair becomes an "oct" key with base64url id and value, and the whole set is marked
     * temporary and returned as UTF-8 bytes.
     */
    public byte[] clearKeyResponse() throws UnsupportedEncodingException, JSONException {
        JSONArray keys = new JSONArray();
        for (Map.Entry<String, String> e : (Set<Map.Entry<String, String>>) clearKeys.entrySet()) {
            keys.put(new JSONObject().put("kty", "oct").put("kid", base64Hex(e.getKey()))
                    .put("k", base64Hex(e.getValue())));
        }
        return new JSONObject().put("keys", keys).put("type", "temporary")
                .toString().getBytes("UTF-8");
    }
}
