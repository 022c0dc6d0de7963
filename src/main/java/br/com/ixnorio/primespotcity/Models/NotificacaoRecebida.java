/*
 * Builds a multi-value map for a received notification with the keys tipo, titulo and optionally
 * link; usuario is added later through setUsuario. add appends rather than replaces, so calling
 * setUsuario twice keeps both values under one key.
 */
package br.com.ixnorio.primespotcity.Models;

import org.springframework.util.LinkedMultiValueMap;

public class NotificacaoRecebida extends LinkedMultiValueMap<String,String> {

    public NotificacaoRecebida(String tipo, String titulo) {
        this.add("tipo", tipo);
        this.add("titulo", titulo);
    }

    public NotificacaoRecebida(String tipo, String titulo, String link) {
        this.add("tipo", tipo);
        this.add("titulo", titulo);
        this.add("link", link);
    }

    public void setUsuario(String usuario) { this.add("usuario", usuario); }

}
