/*
 * Models a transport line with its departure points (Saidas). Each point lists operating periods
 * (Operacao), whose times arrive as one comma-separated string. The line appears in lists with its
 * name as title and its description as subtitle.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.io.Serializable;
import java.util.List;

public class ItemTransportes extends ListItem {
    Integer id;
    String nome;
    String descricao;
    List<Saidas> saidas;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return IxnorioUtils.blankIfNull(nome);
    }

    public List<Saidas> getSaidas() {
        return saidas;
    }

    /**
     * The horarios field holds the operating periods and is read through getOperacoes.
     */
    public class Saidas implements Serializable {
        private String nome;
        private List<Operacao> horarios;

        public String getNome() {
            return nome;
        }

        public List<Operacao> getOperacoes() {
            return horarios;
        }
    }

    public class Operacao implements Serializable {
        private String nome;
        private String horarios;

        public String getNome() {
            return nome;
        }

        /**
         * "06:00,07:30" gives ["06:00", "07:30"]. The pieces are not trimmed, and null or empty
         * input yields a zero-length array.
         */
        public String[] getHorariosAsArray() {
            return horarios == null || horarios.isEmpty() ? new String[0] : horarios.split(",");
        }

        public String getHorarios() {
            return IxnorioUtils.blankIfNull(horarios);
        }
    }

    public String getDescricao() {
        return IxnorioUtils.blankIfNull(descricao);
    }

    @Override
    public String getTitle() {
        return getNome();
    }

    @Override
    public String getSubtitle() {
        return getDescricao();
    }

    /**
     * Lines carry no images, so these accessors return null.
     */
    @Override
    public String getImage() {
        return null;
    }

    @Override
    public String getImageThumbnail() {
        return null;
    }

    @Override
    public List<String> getImages() {
        return null;
    }
}
