package br.com.ixnorio.primespotcity.Models.Esic;

import java.util.List;

/**
 * A category of occurrence (GET /ocorrencia/categorias): id, nome and subcategorias, which may be
 * absent.
 */
public class OcorrenciaCategoria {
    Integer id;
    String nome;
    List<OcorrenciaSubCategoria> subcategorias;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public List<OcorrenciaSubCategoria> getSubcategorias() {
        return subcategorias;
    }
}
