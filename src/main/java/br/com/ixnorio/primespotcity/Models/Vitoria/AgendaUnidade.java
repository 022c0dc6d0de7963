/*
 * Jackson-bound holder for available days, a limit notice and a nested agenda object. The nested
 * Agenda is private, so its settings are read only through the outer getters. Each of those
 * getters returns a default when agenda was not deserialized.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgendaUnidade {

    private ArrayList<String> diasDisponiveis;
    private String avisoLimiteAtingido;
    private Agenda agenda;

    public AgendaUnidade() {
    }

    public void setAgenda(Agenda agenda) {
        this.agenda = agenda;
    }

    public void setDiasDisponiveis(ArrayList<String> diasDisponiveis) {
        this.diasDisponiveis = diasDisponiveis;
    }

    public ArrayList<String> getDiasDisponiveis() {
        return diasDisponiveis;
    }

    /**
     * Returns null, not an empty list, when there is no agenda.
     */
    public ArrayList<TipoDocumento> getTiposDocumentos() {
        return agenda != null ? agenda.tiposDocumentos : null;
    }

    /**
     * Gives an empty string when agenda is null. If agenda exists but informacaoImpressao is null,
     * it returns null.
     */
    public String getInformacaoImpressao() {
        return agenda != null ? agenda.informacaoImpressao : "";
    }

    public boolean isEmailObrigatorio() {
        return agenda != null ? agenda.emailObrigatorio : false;
    }

    public boolean isTelefoneObrigatorio() {
        return agenda != null ? agenda.telefoneObrigatorio : false;
    }

    /**
     * Defaults to true both when agenda is missing and when the JSON omitted horarioAutomatico.
     * That second case can only be seen because the field is a Boolean, while the other flags are
     * primitives.
     */
    public boolean isHorarioAutomatico() {
        return agenda != null && agenda.horarioAutomatico != null ? agenda.horarioAutomatico : true;
    }

    public String getAvisoLimiteAtingido() {
        return avisoLimiteAtingido;
    }

    public void setAvisoLimiteAtingido(String avisoLimiteAtingido) {
        this.avisoLimiteAtingido = avisoLimiteAtingido;
    }

    /**
     * Filled through its setters. The primitive flags stay false when their keys are absent, and
     * horarioAutomatico stays null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private class Agenda {
        private boolean emailObrigatorio;
        private Boolean horarioAutomatico;
        private String informacaoImpressao;
        private boolean telefoneObrigatorio;
        private ArrayList<TipoDocumento> tiposDocumentos;

        public Agenda() {
        }

        public void setTiposDocumentos(ArrayList<TipoDocumento> tiposDocumentos) {
            this.tiposDocumentos = tiposDocumentos;
        }

        public void setInformacaoImpressao(String informacaoImpressao) {
            this.informacaoImpressao = informacaoImpressao;
        }

        public void setEmailObrigatorio(boolean emailObrigatorio) {
            this.emailObrigatorio = emailObrigatorio;
        }

        public void setTelefoneObrigatorio(boolean telefoneObrigatorio) {
            this.telefoneObrigatorio = telefoneObrigatorio;
        }

        public void setHorarioAutomatico(boolean horarioAutomatico) {
            this.horarioAutomatico = horarioAutomatico;
        }
    }
}
