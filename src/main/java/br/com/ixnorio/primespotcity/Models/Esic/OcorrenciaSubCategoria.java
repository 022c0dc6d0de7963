package br.com.ixnorio.primespotcity.Models.Esic;

/**
 * A subcategory of occurrence: id and nome.
 */
public class OcorrenciaSubCategoria {
    int id;
    String nome;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
