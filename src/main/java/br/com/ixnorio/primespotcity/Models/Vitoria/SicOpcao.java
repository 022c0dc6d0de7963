/*
 * Question or option entry, read from JSON and written back with nulls omitted. Its options arrive
 * as one semicolon-separated string, which setListaOpcao splits into a list. The question type is
 * reduced to its id by getIdTipoPergunta.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SicOpcao {

    private String descricao;
    private Integer id;
    private List<String> listaOpcoes;
    private int opcao;
    @JsonProperty(value = "tipo")
    private TipoPergunta tipo;
    private Boolean obrigatoria;

    public SicOpcao() {
    }

    public SicOpcao(int opcao, String descricao) {
        this.descricao = descricao;
        this.opcao = opcao;
    }

    /**
     * Null input gives an empty mutable list. Otherwise "a;b;c" becomes [a, b, c] as a fixed-size
     * list backed by the split array. split drops trailing empty pieces, so "a;b;" gives [a, b],
     * while an empty string gives a list holding one empty string.
     */
    public void setListaOpcao(String listaOpcao) {
        this.listaOpcoes = new ArrayList<>();

        if (listaOpcao != null) {
            String[] list = listaOpcao.split(";");
            if (list != null && list.length > 0) {
                this.listaOpcoes = Arrays.asList(list);
            }
        }
    }

    public List<String> getListaOpcoes() {
        return listaOpcoes;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    public Boolean isObrigatoria() {
        return obrigatoria;
    }

    public void setObrigatoria(Boolean obrigatoria) {
        this.obrigatoria = obrigatoria;
    }

    public Boolean getObrigatoria() {
        return obrigatoria;
    }

    public int getOpcao() {
        return opcao;
    }

    /**
     * Kept out of JSON output. Returns 0 when no tipo was read.
     */
    @JsonIgnore
    public int getIdTipoPergunta() {
        return tipo == null ? 0 : tipo.id;
    }

    private class TipoPergunta {
        private int id;
        private String descricao;

        public TipoPergunta() {
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
    }
}
