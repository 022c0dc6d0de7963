/*
 * Serializable, Jackson-bound line record with public fields. Unknown keys are ignored, and the
 * two minute counts stay 0 when the JSON omits them.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Linha implements Serializable {
    public String id;
    public String linhaId;
    public String descricaoLinha;
    public String identificadorLinha;
    public String descricao;
    public String horarioNaOrigem;
    public String previsaoNaOrigem;
    public int previsaoNaOrigemEmMinutos;
    public int previsaoNoDestinoEmMinutos;
}
