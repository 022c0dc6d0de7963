package br.com.ixnorio.primespotcity.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user data ("dados") of the hotspot replies: id, nome, email, senha, celular, cpf. Read by
 * Gson in ResponseLogin and by Jackson in ResponseCpf.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoUsuario implements Serializable {
    private int id;
    private String nome;
    private String email;
    private String senha;
    private String celular;
    private String cpf;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getSenha() {
        return senha;
    }

    public String getCelular() {
        return celular;
    }

    public String getCpf() {
        return cpf;
    }
}
