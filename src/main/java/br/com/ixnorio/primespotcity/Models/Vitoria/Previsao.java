/*
 * Serializable, Jackson-bound forecast reply. It holds a current time as a Long, a list of Long
 * forecasts and a list of DadosPrevisao entries.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Previsao implements Serializable {

    public Long horarioAtual;
    public ArrayList<Long> previsoes;
    public ArrayList<DadosPrevisao> previsoesTranscol;

}
