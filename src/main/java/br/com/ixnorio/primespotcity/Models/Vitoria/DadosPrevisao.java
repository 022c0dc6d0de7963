/*
 * Serializable, Jackson-bound forecast entry for origin and destination, with each forecast held
 * both as text and as whole minutes. Unknown keys are skipped, and missing minute counts stay 0.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DadosPrevisao implements Serializable {
    public String horarioNaOrigem;
    public String horarioNoDestino;
    public String previsaoNaOrigem;
    public int previsaoNaOrigemEmMinutos;
    public String previsaoNoDestino;
    public int previsaoNoDestinoEmMinutos;
}
