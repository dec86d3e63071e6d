/*
 * Fixed tables and input checks used to build a problem report as a JSON object. SECTIONS pairs by
 * index with SECTION_LABELS, and CODES with LABELS, so the four arrays must stay in the same
 * order. report() validates the problem index and request id, maps the section to a known key and
 * cleans the free-text fields.
 */
package com.tordemex.adamantium.ui;

import org.json.JSONObject;

public final class PanelFeedbackPolicy {
    static final String EMAIL = "contacto@soporte.example";
    static final String[] SECTIONS = { "canales", "destacados", "peliculas",
            "series", "kids", "anime", "explorar", "adultos18", "peliculasxxx" };
    static final String[] SECTION_LABELS = { "Canales / Inicio", "Destacados",
            "Películas", "Series", "Kids", "Anime", "Explorar", "Adultos 18+",
            "Películas XXX" };
    static final String[] CODES = { "ec9", "low_resolution", "abnormal_subtitles",
            "content_not_loading", "black_screen", "frozen_frame",
            "repeated_video", "corrupt_picture", "av_desync", "no_sound",
            "wrong_aspect", "other" };
    static final String[] LABELS = { "EC9", "Baja resolución",
            "Subtítulos anormales", "No se carga contenido",
            "Pantalla en negro / audio sin imagen", "Pantalla congelada o cuadro estático",
            "Reproducción de video repetida", "Pantalla corrupta (mosaico, color anormal)",
            "Desincronización de audio y video", "Sin sonido",
            "Proporción de video anormal (comprimido, estirado)",
            "Otro problema" };

    private PanelFeedbackPolicy() {
    }

    /**
     * Returns 0 (canales) for null or unknown values.
     */
    static int sectionIndex(String value) {
        for (int index = 0; index < SECTIONS.length; index++) {
            if (SECTIONS[index].equals(value)) return index;
        }
        return 0;
    }

    /**
     * Only the first seven section indices pass through; indices 7 and 8 and any out-of-range
     * index fall back to canales.
     */
    static String nativeSection(int index) {
        return index >= 0 && index < 7 ? SECTIONS[index] : "canales";
    }

    static String clean(String value, int maxLength) {
        if (value == null) return "";
        String result = value.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "").trim();
        return result.length() > maxLength ? result.substring(0, maxLength) : result;
    }

    static JSONObject report(String requestId, String section, int problem,
            String contentId, String title, String notes) throws Exception {
        if (problem < 0 || problem >= CODES.length) {
            throw new IllegalArgumentException("Selecciona un problema.");
        }
        // Requires exactly 36 characters of lowercase hex digits or hyphens, so upper-case ids
        // fail. Hyphen positions are not checked, and a null id throws NullPointerException.
        if (!requestId.matches("[a-f0-9-]{36}")) {
            throw new IllegalArgumentException("Reporte inválido.");
        }
        JSONObject value = new JSONObject();
        // An unknown section is stored as canales rather than rejected.
        value.put("request_id", requestId).put("section", SECTIONS[sectionIndex(section)])
                .put("problem", CODES[problem]);
        value.put("content_id", clean(contentId, 100))
                .put("content_title", clean(title, 300))
                .put("notes", clean(notes, 2000));
        return value;
    }
}
