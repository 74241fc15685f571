package com.dalrirex.lockapp.interfaces;

/**
 * Interface OnPasswordEnteredListener. Permite saber si la contraseña
 * introducida es correcta de forma asíncrona.
 */
public interface OnPasswordEnteredListener {

    /**
     * Método onPasswordEntered. Al ser introducida la constraseña
     * este método es llamado por quien esté escuchando, indicando el
     * resultado.
     *
     * @param isValid indicando si la constraseña es correcta o no.
     */
    void onPasswordEntered(Boolean isValid);
}
