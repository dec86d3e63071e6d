package com.tordemex.adamantium.ui;

/** Estado del acceso adulto y de las vistas que lo usan. */
public final class PanelAdultSession {
    private volatile boolean granted;
    /**
     * Count of started views. Unlike granted, it is not volatile.
     */
    private int visible;

    /** Verdadero mientras el acceso esté concedido. */
    public boolean allowed() { return granted; }

    public void grant() { granted = true; }

    public void lock() { granted = false; }

    public void started() { visible++; }

    /**
     * Registra la salida de una vista.
     *
     * @return verdadero cuando ya no quedan vistas y {@code quiet} es falso.
     */
    public boolean stopped(boolean quiet) {
        // Floored at zero, so an extra stop cannot drive the count negative.
        visible = Math.max(0, visible - 1);
        return visible == 0 && !quiet;
    }
}
