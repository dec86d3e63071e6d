/*
 * Checks how PlaybackConfig reads a JSON stream description (format, headers, drm). An accepted
 * one exposes whether a special player is needed, its cleaned headers, its licence URL and a
 * ClearKey licence body. A bad one makes the constructor throw IllegalArgumentException with one
 * exact Spanish message, which rejects compares.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PlaybackConfigTest {

    @Test
    public void clearKeyConfigGivesTheLicenceResponse() throws Exception {
        // The KID is 0xFF followed by 15 zero bytes, and the key is 15 zero bytes followed by
        // 0x0F, each written as 32 hex digits.
        PlaybackConfig config = new PlaybackConfig(new JSONObject()
                .put("format", "dash")
                .put("headers", new JSONObject().put("Referer", " https://tv.example/ ").put("X-Blank", " "))
                .put("drm", new JSONObject().put("scheme", "clearkey")
                        .put("clearkeys", new JSONObject().put("FF" + zeros(30), "00" + zeros(28) + "0F"))));

        assertTrue(config.needed());
        // Header values are trimmed, and a value that is blank after trimming is dropped.
        assertEquals("https://tv.example/", config.videoHeaders.get("Referer"));
        assertFalse(config.videoHeaders.containsKey("X-Blank"));
        // Each hex value comes back as unpadded base64url, so 16 bytes give 22 characters: 0xFF
        // 0x00 starts with _w, and the final lone 0x0F ends in Dw.
        JSONObject key = new JSONObject(new String(config.clearKeyResponse(), "UTF-8"))
                .getJSONArray("keys").getJSONObject(0);
        assertEquals("_wAAAAAAAAAAAAAAAAAAAA", key.getString("kid"));
        assertEquals("AAAAAAAAAAAAAAAAAAAADw", key.getString("k"));
        assertEquals("oct", key.getString("kty"));
    }

    @Test
    public void plainStreamNeedsNoSpecialPlayer() throws Exception {
        PlaybackConfig config = new PlaybackConfig(new JSONObject().put("drm",
                new JSONObject().put("scheme", "none").put("license_url", "not a url")));
        assertFalse(config.needed());
        assertEquals("", config.licenseUrl);
    }

    @Test
    public void rejectsUnsupportedAndInconsistentOptions() throws Exception {
        String kid = zeros(32);
        rejects(new JSONObject().put("format", "rtmp"), "Formato no compatible");
        rejects(drm("playready"), "DRM no compatible");
        rejects(drm("widevine"), "Falta la licencia Widevine");
        rejects(drm("clearkey"), "ClearKey necesita licencia o KID:KEY");
        // Giving both a licence URL and keys gets the same refusal as giving neither, so ClearKey
        // takes exactly one of the two.
        rejects(drm("clearkey").put("drm", new JSONObject().put("scheme", "clearkey")
                .put("license_url", "https://lic.example/").put("clearkeys", new JSONObject().put(kid, kid))),
                "ClearKey necesita licencia o KID:KEY");
        rejects(drm("clearkey").put("drm", new JSONObject().put("scheme", "clearkey")
                .put("clearkeys", new JSONObject().put(kid, "xyz"))), "ClearKey inválido");
        rejects(new JSONObject().put("format", "progressive").put("drm", new JSONObject()
                .put("scheme", "widevine").put("license_url", "https://lic.example/")), "Formato incompatible con DRM");
        rejects(new JSONObject().put("drm", new JSONObject().put("scheme", "widevine")
                .put("license_url", "https://user@lic.example/")), "URL de reproducción inválida");
        rejects(new JSONObject().put("headers", new JSONObject().put("X-Session-Token", "t")), "Cabecera reservada");
        rejects(new JSONObject().put("headers", new JSONObject().put("Referer", "a\r\nHost: b")), "Cabecera inválida");
        // Header names clash regardless of case.
        rejects(new JSONObject().put("headers", new JSONObject().put("Referer", "a").put("referer", "b")),
                "Cabecera inválida");
        JSONObject many = new JSONObject();
        for (int i = 0; i < 25; i++) many.put("H" + i, "v");
        rejects(new JSONObject().put("headers", many), "Demasiadas cabeceras");
    }

    private static JSONObject drm(String scheme) throws Exception {
        return new JSONObject().put("drm", new JSONObject().put("scheme", scheme));
    }

    private static void rejects(JSONObject edit, String message) throws Exception {
        try {
            // fail throws AssertionError, which the catch does not take, so an accepted input
            // fails the test.
            new PlaybackConfig(edit);
            fail("accepted " + edit);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static String zeros(int n) {
        // The new array holds n '\0' characters, so the replace yields n zero digits.
        return new String(new char[n]).replace('\0', '0');
    }
}
