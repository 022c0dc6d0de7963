package br.com.ixnorio.primespotcity.Models;

import java.text.Normalizer;

/**
 * A news category (GET /noticia/categorias: [{"id": 1, "nome": "..."}]). Its name also names the
 * push channel of the category.
 */
public class Categoria {
    int id;
    String nome;

    public Categoria() {
    }

    public Categoria(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    /**
     * The push channel of a category: its name without accents, with every run of characters other
     * than letters, digits, '_' and '-' turned into '_', and "c" put in front when the result does
     * not start with a letter. For example "Saúde Pública" gives "Saude_Publica" and "2ª Vara"
     * gives "c2a_Vara".
     */
    public static String normalizedChannelName(Categoria categoria) {
        String nome = categoria.getNome() == null ? "" : categoria.getNome();
        String semAcentos = Normalizer.normalize(nome, Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
        String canal = semAcentos.replaceAll("[^A-Za-z0-9_-]+", "_");
        if (canal.isEmpty() || !Character.isLetter(canal.charAt(0))) {
            canal = "c" + canal;
        }
        return canal;
    }
}
