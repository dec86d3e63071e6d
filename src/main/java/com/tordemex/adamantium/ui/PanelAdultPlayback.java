package com.tordemex.adamantium.ui;

/** Permite reproducir contenido adulto sólo con el acceso desbloqueado. */
public final class PanelAdultPlayback {
    private PanelAdultPlayback() {}

    /**
     * Arma el reproductor y retorna verdadero sólo cuando el acceso adulto
     * está desbloqueado y el modo en vivo está activo.
     */
    static boolean arm(Object fragment) throws Exception {
        if (fragment == null || !PanelAdultUi.unlocked()
                || !PanelAdultUi.liveMode()) return false;
        // Invokes the fragment's public no-argument "arm"; reflection errors reach the caller.
        fragment.getClass().getMethod("arm").invoke(fragment);
        return true;
    }
}
