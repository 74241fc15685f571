package com.dalrirex.lockapp.enums;

/**
 * Clase ModeLocker. Provee los valores que puede tomar el Locker
 * de esta aplicación.
 */
public enum ModeLocker {
    /**
     * Respresenta el Locker en modo de crear.
     */
    CREATE,

    /**
     * Respresenta el Locker en modo de comparar.
     */
    COMPARE;
}
