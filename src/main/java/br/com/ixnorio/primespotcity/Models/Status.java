package br.com.ixnorio.primespotcity.Models;

import com.google.gson.Gson;

/**
 * Reply of POST /alertas/pushRecebido: {"status": true, "msg": "..."}. It is only logged.
 */
public class Status {
    boolean status;
    String msg;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
