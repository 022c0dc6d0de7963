// Stand-in for the app's remote servers: the service-booking service at ws_agendamento_url.
// Free days and times are worked out from each unit's opening hours, holidays, the clock and the
// bookings already made; a booked time is no longer free; bookings can be looked up and cancelled.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.CityHandler.blank;
import static standin.CityHandler.digitos;
import static standin.Store.arr;
import static standin.Store.bool;
import static standin.Store.find;
import static standin.Store.integer;
import static standin.Store.objects;
import static standin.Store.str;

final class AgendamentoHandler {

    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter HH_MM_SS = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Store store;

    AgendamentoHandler(Store store) {
        this.store = store;
    }

    Http.Response handle(Http.Request r, List<String> p) {
        if (p.isEmpty()) {
            return null;
        }
        synchronized (store) {
            JsonObject ag = store.obj("agendamento");
            String head = p.get(0);
            if (r.isGet()) {
                if (head.equals("categorias") && p.size() == 1) {
                    return Http.json(campos(arr(ag, "categorias"), "id", "nome"));
                }
                if (head.equals("categorias") && p.size() == 3 && p.get(2).equals("servicos")) {
                    if (find(arr(ag, "categorias"), "id", p.get(1)) == null) {
                        return Http.notFound();
                    }
                    JsonArray out = new JsonArray();
                    for (JsonObject s : objects(arr(ag, "servicos"))) {
                        if (p.get(1).equals(str(s, "categoria"))) {
                            out.add(servico(s));
                        }
                    }
                    return Http.json(out);
                }
                if (head.equals("tiposDocumentos") && p.size() == 1) {
                    return Http.json(campos(arr(ag, "tiposDocumentos"), "id", "nome"));
                }
                if (head.equals("servicos") && p.size() >= 3 && p.get(2).equals("unidades")) {
                    JsonObject servico = find(arr(ag, "servicos"), "id", p.get(1));
                    if (servico == null) {
                        return Http.notFound();
                    }
                    if (p.size() == 3) {
                        JsonArray out = new JsonArray();
                        for (JsonObject u : unidadesDo(ag, servico)) {
                            out.add(unidade(u));
                        }
                        return Http.json(out);
                    }
                    JsonObject unidade = unidadeDo(ag, servico, p.get(3));
                    if (unidade == null) {
                        return Http.notFound();
                    }
                    if (p.size() == 5 && p.get(4).equals("agenda")) {
                        return Http.json(agenda(ag, servico, unidade));
                    }
                    if (p.size() == 5 && p.get(4).equals("horarios")) {
                        LocalDate dia = data(r.q("data"));
                        if (dia == null) {
                            return Http.error(400, "Informe a data no formato aaaa-mm-dd.");
                        }
                        JsonArray out = new JsonArray();
                        for (LocalTime t : livres(ag, servico, unidade, dia)) {
                            out.add(t.format(HH_MM));
                        }
                        return Http.json(out);
                    }
                }
                if (head.equals("agendamentos") && p.size() == 1) {
                    return doDocumento(ag, r.q("documento"), r.q("tipoDocumento"));
                }
                if (head.equals("agendamentos") && p.size() == 2) {
                    JsonObject a = find(arr(ag, "agendamentos"), "id", p.get(1));
                    return a == null ? Http.notFound() : Http.json(agendamento(ag, a));
                }
                return null;
            }
            if (r.method.equals("POST") && head.equals("agendamentos")) {
                JsonObject in;
                try {
                    in = JsonParser.parseString(r.bodyText()).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    return Http.error(400, "Corpo JSON inválido.");
                }
                if (p.size() == 2 && p.get(1).equals("checar")) {
                    return checar(ag, in);
                }
                if (p.size() == 1) {
                    return agendar(ag, in);
                }
            }
            if (r.method.equals("DELETE") && head.equals("agendamentos") && p.size() == 2) {
                return cancelar(ag, p.get(1));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- views

    private static JsonArray campos(JsonArray a, String... campos) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(a)) {
            JsonObject e = new JsonObject();
            for (String c : campos) {
                e.add(c, o.get(c));
            }
            out.add(e);
        }
        return out;
    }

    private static JsonObject servico(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(s, "id", 0));
        o.addProperty("nome", str(s, "nome"));
        o.addProperty("descricao", str(s, "descricao"));
        return o;
    }

    private static JsonObject unidade(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(u, "id", 0));
        o.addProperty("nome", str(u, "nome"));
        o.addProperty("descricao", str(u, "descricao"));
        o.addProperty("endereco", str(u, "endereco"));
        return o;
    }

    private static List<JsonObject> unidadesDo(JsonObject ag, JsonObject servico) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : arr(servico, "unidades")) {
            JsonObject u = find(arr(ag, "unidades"), "id", id.getAsString());
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    private static JsonObject unidadeDo(JsonObject ag, JsonObject servico, String unidadeId) {
        for (JsonObject u : unidadesDo(ag, servico)) {
            if (unidadeId.equals(str(u, "id"))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject regras(JsonObject unidade) {
        JsonElement e = unidade.get("agenda");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject agenda(JsonObject ag, JsonObject servico, JsonObject unidade) {
        JsonObject regras = regras(unidade);
        JsonArray dias = new JsonArray();
        for (LocalDate d : diasAbertos(ag, unidade)) {
            if (!livres(ag, servico, unidade, d).isEmpty()) {
                dias.add(d.toString());
            }
        }
        JsonObject o = new JsonObject();
        o.add("diasDisponiveis", dias);
        if (dias.size() == 0) {
            o.addProperty("avisoLimiteAtingido", "Todas as vagas de " + str(servico, "nome") + " em " + str(unidade, "nome")
                    + " nos próximos " + integer(regras, "antecedenciaDias", 30) + " dias já foram preenchidas.");
        }
        JsonObject a = new JsonObject();
        a.addProperty("emailObrigatorio", bool(regras, "emailObrigatorio", false));
        a.addProperty("telefoneObrigatorio", bool(regras, "telefoneObrigatorio", false));
        a.addProperty("horarioAutomatico", bool(regras, "horarioAutomatico", true));
        a.addProperty("informacaoImpressao", str(regras, "informacaoImpressao"));
        a.add("tiposDocumentos", campos(arr(ag, "tiposDocumentos"), "id", "nome"));
        o.add("agenda", a);
        return o;
    }

    /** The days from tomorrow up to antecedenciaDias on which the unit opens. */
    private static List<LocalDate> diasAbertos(JsonObject ag, JsonObject unidade) {
        JsonObject regras = regras(unidade);
        List<LocalDate> out = new ArrayList<>();
        LocalDate hoje = LocalDate.now();
        int antecedencia = integer(regras, "antecedenciaDias", 30);
        for (int i = bool(regras, "permiteHoje", false) ? 0 : 1; i <= antecedencia; i++) {
            LocalDate d = hoje.plusDays(i);
            if (abre(ag, regras, d)) {
                out.add(d);
            }
        }
        return out;
    }

    private static boolean abre(JsonObject ag, JsonObject regras, LocalDate d) {
        boolean diaDaSemana = false;
        JsonArray dias = arr(regras, "diasSemana");
        for (JsonElement e : dias) {
            diaDaSemana |= e.getAsInt() == d.getDayOfWeek().getValue();
        }
        if (dias.size() == 0) {
            diaDaSemana = d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
        }
        for (JsonElement f : arr(ag, "feriados")) {
            String feriado = f.getAsString();
            if (feriado.equals(d.toString()) || feriado.equals(d.toString().substring(5))) {
                return false; // a day (yyyy-MM-dd) or a yearly holiday (MM-dd)
            }
        }
        return diaDaSemana;
    }

    /** Free times of a day: the unit's slots less past ones and those whose places are all booked. */
    private static List<LocalTime> livres(JsonObject ag, JsonObject servico, JsonObject unidade, LocalDate dia) {
        List<LocalTime> out = new ArrayList<>();
        if (!diasAbertos(ag, unidade).contains(dia)) {
            return out;
        }
        JsonObject regras = regras(unidade);
        LocalTime inicio = LocalTime.parse(str(regras, "inicio") == null ? "08:00" : str(regras, "inicio"));
        LocalTime fim = LocalTime.parse(str(regras, "fim") == null ? "17:00" : str(regras, "fim"));
        int passo = Math.max(5, integer(regras, "duracaoMinutos", 30));
        int vagas = Math.max(1, integer(regras, "vagasPorHorario", 1));
        LocalDateTime agora = LocalDateTime.now();
        for (LocalTime t = inicio; t.plusMinutes(passo).compareTo(fim) <= 0 && t.compareTo(inicio) >= 0; t = t.plusMinutes(passo)) {
            if (!dia.atTime(t).isAfter(agora)) {
                continue;
            }
            int ocupadas = 0;
            for (JsonObject a : objects(arr(ag, "agendamentos"))) {
                if (dia.toString().equals(str(a, "data")) && str(unidade, "id").equals(str(a, "unidade_id"))
                        && str(servico, "id").equals(str(a, "servico_id")) && t.equals(hora(str(a, "hora_inicio")))) {
                    ocupadas++;
                }
            }
            if (ocupadas < vagas) {
                out.add(t);
            }
        }
        return out;
    }

    private static LocalTime hora(String s) {
        try {
            return s == null ? null : LocalTime.parse(s.length() == 5 ? s + ":00" : s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDate data(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JsonObject agendamento(JsonObject ag, JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "nome", "cpf", "documento", "tipoDocumento", "email", "telefone", "data", "hora_inicio"}) {
            if (a.has(k)) {
                o.add(k, a.get(k));
            }
        }
        o.addProperty("servico_id", integer(a, "servico_id", 0));
        o.addProperty("unidade_id", integer(a, "unidade_id", 0));
        JsonObject s = find(arr(ag, "servicos"), "id", str(a, "servico_id"));
        JsonObject u = find(arr(ag, "unidades"), "id", str(a, "unidade_id"));
        if (s != null) o.add("servico", servico(s));
        if (u != null) {
            o.add("unidade", unidade(u));
            o.addProperty("informacaoImpressao", str(regras(u), "informacaoImpressao"));
        }
        return o;
    }

    // ---------------------------------------------------------------- bookings

    private Http.Response doDocumento(JsonObject ag, String documento, String tipo) {
        if (blank(documento)) {
            return Http.error(400, "Informe o documento.");
        }
        String hoje = LocalDate.now().toString();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : objects(arr(ag, "agendamentos"))) {
            boolean mesmoDoc = normaliza(documento).equals(normaliza(str(a, "documento")));
            boolean mesmoTipo = blank(tipo) || tipo.equals(str(a, "tipoDocumento"));
            if (mesmoDoc && mesmoTipo && String.valueOf(str(a, "data")).compareTo(hoje) >= 0) {
                l.add(a);
            }
        }
        l.sort(Comparator.comparing((JsonObject a) -> str(a, "data") + " " + str(a, "hora_inicio")));
        JsonArray out = new JsonArray();
        for (JsonObject a : l) {
            out.add(agendamento(ag, a));
        }
        return Http.json(out);
    }

    private static String normaliza(String doc) {
        String d = digitos(doc);
        return d.isEmpty() ? String.valueOf(doc).trim().toUpperCase(java.util.Locale.ROOT) : d;
    }

    /** Checks a request; gives the error text, or null with the chosen time put in `escolha`. */
    private static String valida(JsonObject ag, JsonObject in, LocalTime[] escolha) {
        JsonObject servico = find(arr(ag, "servicos"), "id", str(in, "servico_id"));
        if (servico == null) {
            return "Serviço não encontrado.";
        }
        JsonObject unidade = unidadeDo(ag, servico, String.valueOf(str(in, "unidade_id")));
        if (unidade == null) {
            return "Esta unidade não atende o serviço escolhido.";
        }
        JsonObject regras = regras(unidade);
        if (blank(str(in, "nome"))) {
            return "Informe o nome.";
        }
        if (blank(str(in, "documento"))) {
            return "Informe o documento.";
        }
        if (find(arr(ag, "tiposDocumentos"), "id", str(in, "tipoDocumento")) == null) {
            return "Escolha o tipo de documento.";
        }
        if (bool(regras, "emailObrigatorio", false) && blank(str(in, "email"))) {
            return "Informe o e-mail.";
        }
        if (bool(regras, "telefoneObrigatorio", false) && blank(str(in, "telefone"))) {
            return "Informe o telefone.";
        }
        LocalDate dia = data(str(in, "data"));
        if (dia == null) {
            return "Escolha a data do atendimento.";
        }
        String hoje = LocalDate.now().toString();
        for (JsonObject a : objects(arr(ag, "agendamentos"))) {
            if (normaliza(str(in, "documento")).equals(normaliza(str(a, "documento")))
                    && String.valueOf(str(a, "servico_id")).equals(str(servico, "id"))
                    && String.valueOf(str(a, "data")).compareTo(hoje) >= 0) {
                return "Já existe um agendamento de " + str(servico, "nome") + " para este documento em "
                        + LocalDate.parse(str(a, "data")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + ".";
            }
        }
        List<LocalTime> livres = livres(ag, servico, unidade, dia);
        if (livres.isEmpty()) {
            return "Não há horários livres nesta data. Escolha outro dia.";
        }
        String desejada = str(in, "hora_desejada");
        if (!blank(desejada)) {
            LocalTime t = hora(desejada);
            if (t == null || !livres.contains(t)) {
                return "O horário " + desejada + " não está mais disponível. Escolha outro horário.";
            }
            escolha[0] = t;
        } else {
            escolha[0] = livres.get(0);
        }
        return null;
    }

    private Http.Response checar(JsonObject ag, JsonObject in) {
        LocalTime[] escolha = new LocalTime[1];
        String erro = valida(ag, in, escolha);
        JsonObject o = new JsonObject();
        if (erro != null) {
            o.addProperty("error", erro);
            return Http.json(o);
        }
        o.addProperty("data", str(in, "data"));
        o.addProperty("hora_inicio", escolha[0].format(HH_MM));
        o.addProperty("nome", str(in, "nome"));
        o.addProperty("cpf", str(in, "documento"));
        o.addProperty("servico_id", integer(in, "servico_id", 0));
        o.addProperty("unidade_id", integer(in, "unidade_id", 0));
        return Http.json(o);
    }

    private Http.Response agendar(JsonObject ag, JsonObject in) {
        LocalTime[] escolha = new LocalTime[1];
        String erro = valida(ag, in, escolha);
        if (erro != null) {
            JsonObject o = new JsonObject();
            o.addProperty("error", erro);
            return Http.json(409, o);
        }
        JsonArray todos = arr(ag, "agendamentos");
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(Math.max(Store.nextId(todos, "id"), Store.nextId(arr(ag, "cancelados"), "id"))));
        a.addProperty("nome", str(in, "nome").trim());
        a.addProperty("cpf", str(in, "documento").trim());
        a.addProperty("documento", str(in, "documento").trim());
        a.addProperty("tipoDocumento", integer(in, "tipoDocumento", 0));
        if (!blank(str(in, "email"))) a.addProperty("email", str(in, "email"));
        if (!blank(str(in, "telefone"))) a.addProperty("telefone", str(in, "telefone"));
        a.addProperty("servico_id", integer(in, "servico_id", 0));
        a.addProperty("unidade_id", integer(in, "unidade_id", 0));
        a.addProperty("data", str(in, "data"));
        a.addProperty("hora_inicio", escolha[0].format(HH_MM_SS));
        a.addProperty("criadoEm", LocalDateTime.now().format(CityHandler.DATA_HORA));
        todos.add(a);
        return Http.json(agendamento(ag, a));
    }

    private Http.Response cancelar(JsonObject ag, String id) {
        JsonArray todos = arr(ag, "agendamentos");
        JsonObject a = find(todos, "id", id);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("error", "Agendamento não encontrado.");
            return Http.json(404, o);
        }
        LocalTime t = hora(str(a, "hora_inicio"));
        LocalDate d = data(str(a, "data"));
        if (d != null && t != null && !d.atTime(t).isAfter(LocalDateTime.now())) {
            o.addProperty("error", "Este atendimento já aconteceu e não pode ser cancelado.");
            return Http.json(o);
        }
        todos.remove(a);
        arr(ag, "cancelados").add(a);
        o.add("error", com.google.gson.JsonNull.INSTANCE);
        return Http.json(o);
    }
}
