package br.com.ixnorio.primespotcity.Models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The citizen's account. Gson reads it from the /cidadao replies and stores it in the preferences
 * (JSON keys id, nome, email, senha, telefone, cpf, status, error). Jackson writes it as the
 * solicitante of a Fala Vitoria request, with nome, email, telefone and cpf only.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Usuario {

    @JsonIgnore
    String id;
    String nome;
    String email;
    @JsonIgnore
    String senha;
    String telefone;
    String cpf;
    /**
     * status and error are filled only in server replies.
     */
    @JsonIgnore
    boolean status;
    @JsonIgnore
    String error;

    public Usuario() {
    }

    public Usuario(String id, String nome, String email, String senha, String telefone, String cpf) {
        this.id = id;
        this.nome = nome;
        this.email = email;
        this.senha = senha;
        this.telefone = telefone;
        this.cpf = cpf;
    }

    /**
     * The requester sent with a Fala Vitoria request: no id and no password.
     */
    public Usuario(String nome, String email, String telefone, String cpf) {
        this.nome = nome;
        this.email = email;
        this.telefone = telefone;
        this.cpf = cpf;
    }

    @JsonIgnore
    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    @JsonIgnore
    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getCpf() {
        return cpf;
    }

    @JsonIgnore
    public boolean getStatus() {
        return status;
    }

    @JsonIgnore
    public String getError() {
        return error;
    }
}
