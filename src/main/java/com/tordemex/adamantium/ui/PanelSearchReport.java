/*
 * Builds the plain-text search diagnostic report: a header, event, API level, stage, screen, and
 * an access code only if it is one of the known values. It adds the class name and up to 45 stack
 * frames for the throwable and for up to five causes. Exception messages are never added, only
 * class, method and line.
 */
package com.tordemex.adamantium.ui;

public final class PanelSearchReport {
    private PanelSearchReport() {}

    /**
     * Returns the value only when it equals one of the listed codes, otherwise ""; null also gives
     * "".
     */
    public static String authCode(String value) {
        String[] known = {"invalid_session", "session_required", "expired", "disabled",
                "reseller_disabled", "device_revoked", "device_limit"};
        for (String code : known) if (code.equals(value)) return code;
        return "";
    }

    public static String format(String event, int sdk, String stage, String screen,
            String code, Throwable throwable) {
        StringBuilder text = new StringBuilder(2048);
        text.append("ADAMANTIUM / diagnóstico de búsqueda / 4.50.3\n");
        text.append("Evento: ").append(event).append('\n');
        text.append("Android API: ").append(sdk).append('\n');
        text.append("Etapa: ").append(stage).append('\n');
        text.append("Pantalla: ").append(screen).append('\n');
        String safeCode = authCode(code);
        if (!safeCode.isEmpty()) text.append("Respuesta de acceso: ").append(safeCode).append('\n');
        Throwable cursor = throwable;
        for (int depth = 0; cursor != null && depth < 6; depth++) {
            text.append(depth == 0 ? "Tipo: " : "Causa: ")
                    .append(cursor.getClass().getName()).append('\n');
            StackTraceElement[] elements = cursor.getStackTrace();
            for (int line = 0; line < elements.length && line < 45; line++) {
                StackTraceElement e = elements[line];
                text.append("  ").append(e.getClassName()).append('.').append(e.getMethodName())
                        .append(':').append(e.getLineNumber()).append('\n');
            }
            Throwable next = cursor.getCause();
            // A throwable that is its own cause would otherwise repeat until the depth limit.
            if (next == cursor) break;
            cursor = next;
        }
        text.append("No contiene texto buscado, credenciales ni mensajes de excepción.\n");
        return text.toString();
    }
}
