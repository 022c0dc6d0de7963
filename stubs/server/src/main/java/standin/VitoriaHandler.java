// Stand-in for the app's remote servers: the city's open-data hosts (dados.vitoria.es.gov.br:
// the citizen-request service "sic" with its OAuth2 token, addresses, taxi points, the map
// geometry lookup; arquivos.vitoria.es.gov.br: file uploads), the bus service at onibus_ws with
// forecasts worked out from the timetables and the clock and with the taxi stands, and the bike
// map layers of proxygis.vitoria.es.gov.br.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static standin.CityHandler.DATA_HORA;
import static standin.CityHandler.blank;
import static standin.Store.arr;
import static standin.Store.bool;
import static standin.Store.dbl;
import static standin.Store.find;
import static standin.Store.integer;
import static standin.Store.objects;
import static standin.Store.str;

/**
 * Serves JSON answers built from the shared Store, locking on it around each read or change, after
 * routing each request by its path segments. A bearer token handed out by the sic token route and
 * kept in the tokens map must be sent back before any other sic route answers. Bus arrival times
 * are computed from each line's first and last departure, its interval and the current clock. Most
 * routes return null when the path or method does not fit.
 */
final class VitoriaHandler {

    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    private final Store store;
    /** Tokens issued by sic/oauth2/token and when each one expires. */
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();

    VitoriaHandler(Store store) {
        this.store = store;
    }

    /** Requests for dados.vitoria.es.gov.br and arquivos.vitoria.es.gov.br. */
    Http.Response handle(Http.Request r) {
        List<String> p = new ArrayList<>(r.segments);
        if (!p.isEmpty() && p.get(0).equals("api")) {
            p.remove(0);
        }
        if (!p.isEmpty() && p.get(0).matches("v\\d+")) {
            String v = p.remove(0);
            if (v.equals("v1") && !p.isEmpty() && p.get(0).equals("files")) {
                return upload(r, p);
            }
        }
        if (p.isEmpty()) {
            return null;
        }
        switch (p.get(0)) {
            case "sic": return sic(r, p.subList(1, p.size()));
            case "endereco": return endereco(r, p.subList(1, p.size()));
            case "taxi": return taxi(r);
            case "geo": return geometria(r, p);
            case "pontos": return onibus(r, p);
            default: return null;
        }
    }

    // ================================================================ sic

    private Http.Response sic(Http.Request r, List<String> p) {
        if (p.size() == 2 && p.get(0).equals("oauth2") && p.get(1).equals("token") && r.method.equals("POST")) {
            return token(r);
        }
        String auth = r.header("authorization");
        String tok = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        Instant exp = tok == null ? null : tokens.get(tok);
        if (exp == null || Instant.now().isAfter(exp)) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_token");
            e.addProperty("error_description", tok == null ? "Token de acesso ausente." : "Token de acesso inválido ou expirado.");
            return Http.json(401, e).header("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        synchronized (store) {
            JsonObject sic = store.obj("sic");
            if (p.size() >= 1 && p.get(0).equals("servicos") && r.isGet()) {
                if (p.size() == 1) {
                    JsonArray out = new JsonArray();
                    List<JsonObject> l = objects(arr(sic, "servicos"));
                    l.sort(Comparator.comparing(o -> CityHandler.lower(str(o, "descricao"))));
                    for (JsonObject s : l) {
                        out.add(servico(sic, s, false));
                    }
                    return Http.json(out);
                }
                if (p.size() == 2) {
                    JsonObject s = find(arr(sic, "servicos"), "id", p.get(1));
                    return s == null ? Http.notFound() : Http.json(servico(sic, s, true));
                }
            }
            if (p.size() >= 1 && p.get(0).equals("chamados")) {
                if (p.size() == 1 && r.method.equals("POST")) {
                    return novoChamado(sic, r);
                }
                String email = r.q("email");
                if (!r.isGet()) {
                    return Http.error(405, "Método não permitido");
                }
                if (blank(email)) {
                    return Http.error(400, "Informe o e-mail do solicitante.");
                }
                if (p.size() == 1) {
                    JsonArray out = new JsonArray();
                    List<JsonObject> l = objects(arr(sic, "chamados"));
                    l.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "dataAbertura"))).reversed());
                    for (JsonObject c : l) {
                        if (doSolicitante(c, email)) {
                            out.add(chamado(sic, c));
                        }
                    }
                    return Http.json(out);
                }
                if (p.size() == 2) {
                    JsonObject c = find(arr(sic, "chamados"), "id", p.get(1));
                    return c == null || !doSolicitante(c, email) ? Http.notFound() : Http.json(chamado(sic, c));
                }
            }
        }
        return null;
    }

    private Http.Response token(Http.Request r) {
        JsonObject e = new JsonObject();
        if (!"client_credentials".equals(r.f("grant_type"))) {
            e.addProperty("error", "unsupported_grant_type");
            return Http.json(400, e);
        }
        int validade;
        synchronized (store) {
            JsonObject sic = store.obj("sic");
            JsonObject cliente = find(arr(sic, "clientes"), "client_id", r.f("client_id"));
            if (cliente == null || !String.valueOf(str(cliente, "client_secret")).equals(r.f("client_secret"))) {
                e.addProperty("error", "invalid_client");
                return Http.json(401, e);
            }
            validade = integer(sic, "tokenValidadeSegundos", 3600);
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, Instant.now().plusSeconds(validade));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", validade);
        return Http.json(o);
    }

    private static boolean doSolicitante(JsonObject chamado, String email) {
        JsonElement s = chamado.get("solicitante");
        return s != null && s.isJsonObject() && email.trim().equalsIgnoreCase(str(s.getAsJsonObject(), "email"));
    }

    /** SicServico: the request count is worked out from the stored requests. */
    private static JsonObject servico(JsonObject sic, JsonObject s, boolean comOpcoes) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(s, "id", 0));
        o.addProperty("descricao", str(s, "descricao"));
        int total = 0;
        for (JsonObject c : objects(arr(sic, "chamados"))) {
            if (str(s, "id").equals(str(c, "servico"))) {
                total++;
            }
        }
        o.addProperty("totalChamados", total);
        o.addProperty("dispensaEndereco", bool(s, "dispensaEndereco", false));
        if (s.has("area")) o.add("area", s.get("area"));
        if (s.has("orgao")) o.add("orgao", s.get("orgao"));
        JsonArray opcoes = new JsonArray();
        if (comOpcoes) {
            for (JsonObject op : objects(arr(s, "opcoes"))) {
                JsonObject q = op.deepCopy();
                if (!q.has("obrigatoria")) {
                    q.addProperty("obrigatoria", false);
                }
                opcoes.add(q);
            }
        }
        o.add("opcoes", opcoes);
        return o;
    }

    private static JsonObject chamado(JsonObject sic, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(c, "id", 0));
        o.addProperty("numero", integer(c, "numero", 0));
        o.addProperty("descricao", str(c, "descricao"));
        o.addProperty("dataAbertura", str(c, "dataAbertura"));
        JsonObject s = find(arr(sic, "servicos"), "id", str(c, "servico"));
        if (s != null) {
            o.add("servico", servico(sic, s, false));
        }
        o.add("status", c.get("status"));
        o.add("tipo", c.get("tipo"));
        o.add("arquivos", arr(c, "arquivos"));
        o.add("historicos", arr(c, "historicos"));
        return o;
    }

    private Http.Response novoChamado(JsonObject sic, Http.Request r) {
        JsonObject in;
        try {
            in = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return Http.error(400, "Corpo JSON inválido.");
        }
        JsonObject servico = find(arr(sic, "servicos"), "id", str(in, "servico"));
        if (servico == null) {
            return Http.error(400, "Serviço inexistente.");
        }
        if (blank(str(in, "descricao"))) {
            return Http.error(400, "Descreva a solicitação.");
        }
        JsonElement sol = in.get("solicitante");
        if (sol == null || !sol.isJsonObject() || blank(str(sol.getAsJsonObject(), "email")) || blank(str(sol.getAsJsonObject(), "nome"))) {
            return Http.error(400, "Informe nome e e-mail do solicitante.");
        }
        String endereco = null;
        if (!bool(servico, "dispensaEndereco", false)) {
            JsonObject bairro = find(arr(store.obj("endereco"), "bairros"), "id", str(in, "bairro"));
            JsonObject logradouro = bairro == null ? null : find(arr(bairro, "logradouros"), "id", str(in, "logradouro"));
            if (logradouro == null) {
                return Http.error(400, "Informe um bairro e um logradouro válidos.");
            }
            endereco = str(logradouro, "descricao") + ", " + CityHandler.nvl(str(in, "numeroResidencia")) + " - " + str(bairro, "descricao");
        }
        JsonArray respostas = arr(in, "respostas");
        for (JsonObject q : objects(arr(servico, "opcoes"))) {
            if (!bool(q, "obrigatoria", false)) {
                continue;
            }
            boolean respondida = false;
            for (JsonObject a : objects(respostas)) {
                String qid = str(a, "opcao") != null ? str(a, "opcao") : str(a, "id");
                if (str(q, "id").equals(qid) && !blank(str(a, "descricao"))) {
                    respondida = true;
                }
            }
            if (!respondida) {
                return Http.error(400, "Responda: " + str(q, "descricao"));
            }
        }
        JsonArray chamados = arr(sic, "chamados");
        int id = Store.nextId(chamados, "id");
        int ano = LocalDate.now().getYear();
        int seq = 0;
        for (JsonObject c : objects(chamados)) {
            int n = integer(c, "numero", 0);
            if (n / 100000 == ano) {
                seq = Math.max(seq, n % 100000);
            }
        }
        String agora = LocalDateTime.now(ZoneId.of("America/Sao_Paulo")).format(DATA_HORA);
        JsonObject c = in.deepCopy();
        c.addProperty("id", id);
        c.addProperty("numero", ano * 100000 + seq + 1);
        c.addProperty("servico", integer(servico, "id", 0));
        c.addProperty("dataAbertura", agora);
        if (endereco != null) {
            c.addProperty("endereco", endereco);
        }
        c.add("status", statusNamed(sic, "Cadastrado"));
        JsonObject tipo = new JsonObject();
        tipo.addProperty("id", 1);
        tipo.addProperty("descricao", "Solicitação");
        c.add("tipo", tipo);
        c.add("arquivos", arr(in, "arquivos"));
        JsonArray hist = new JsonArray();
        JsonObject h = new JsonObject();
        h.addProperty("data", agora);
        h.addProperty("descricao", "Chamado registrado pelo aplicativo."
                + (servico.has("orgao") ? " Órgão responsável: " + str(servico.getAsJsonObject("orgao"), "descricao") + "." : ""));
        hist.add(h);
        c.add("historicos", hist);
        chamados.add(c);
        return Http.json(201, chamado(sic, c));
    }

    private static JsonObject statusNamed(JsonObject sic, String nome) {
        for (JsonObject s : objects(arr(sic, "situacoes"))) {
            if (nome.equalsIgnoreCase(str(s, "descricao"))) {
                return s;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", 1);
        s.addProperty("descricao", nome);
        return s;
    }

    // ================================================================ addresses, taxis, geometry

    private Http.Response endereco(Http.Request r, List<String> p) {
        if (!r.isGet() || p.isEmpty() || !p.get(0).equals("bairros")) {
            return null;
        }
        synchronized (store) {
            JsonArray bairros = arr(store.obj("endereco"), "bairros");
            if (p.size() == 1) {
                return Http.json(idDescricao(bairros));
            }
            if (p.size() == 3 && p.get(2).equals("logradouros")) {
                JsonObject b = find(bairros, "id", p.get(1));
                return b == null ? Http.notFound() : Http.json(idDescricao(arr(b, "logradouros")));
            }
        }
        return null;
    }

    private static JsonArray idDescricao(JsonArray a) {
        List<JsonObject> l = objects(a);
        l.sort(Comparator.comparing(o -> CityHandler.lower(str(o, "descricao"))));
        JsonArray out = new JsonArray();
        for (JsonObject o : l) {
            JsonObject e = new JsonObject();
            e.addProperty("id", integer(o, "id", 0));
            e.addProperty("descricao", str(o, "descricao"));
            out.add(e);
        }
        return out;
    }

    private Http.Response taxi(Http.Request r) {
        if (!r.isGet()) {
            return null;
        }
        String bairro = r.q("bairro");
        synchronized (store) {
            JsonArray features = new JsonArray();
            for (JsonObject t : objects(store.arr("taxi"))) {
                if (!blank(bairro) && !bairro.equalsIgnoreCase(str(t, "bairro"))) {
                    continue;
                }
                JsonObject attr = new JsonObject();
                for (String k : new String[]{"nome", "localizacao", "bairro", "referencia", "telefone"}) {
                    attr.addProperty(k, str(t, k));
                }
                JsonObject geo = new JsonObject();
                geo.addProperty("x", dbl(t, "x", 0));
                geo.addProperty("y", dbl(t, "y", 0));
                JsonObject f = new JsonObject();
                f.add("attributes", attr);
                f.add("geometry", geo);
                features.add(f);
            }
            JsonObject o = new JsonObject();
            o.add("features", features);
            return Http.json(o);
        }
    }

    /** geo/geometry/point/Geoweb/{layer}/{geoponto} */
    private Http.Response geometria(Http.Request r, List<String> p) {
        if (p.size() != 6 || !p.get(1).equals("geometry") || !p.get(2).equals("point") || !r.isGet()) {
            return null;
        }
        synchronized (store) {
            for (JsonObject g : objects(store.arr("geo"))) {
                if (p.get(4).equals(str(g, "layer")) && p.get(5).equals(str(g, "geoponto"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("x", dbl(g, "x", 0));
                    o.addProperty("y", dbl(g, "y", 0));
                    return Http.json(o);
                }
            }
        }
        return Http.notFound();
    }

    // ================================================================ uploads

    private Http.Response upload(Http.Request r, List<String> p) {
        if (p.size() != 1 || !r.method.equals("POST")) {
            return null;
        }
        synchronized (store) {
            boolean chave = false;
            for (JsonElement k : arr(store.obj("sic"), "chavesArquivos")) {
                chave |= k.getAsString().equals(r.header("x-client"));
            }
            if (!chave) {
                return Http.error(401, "Cabeçalho X-Client ausente ou inválido.");
            }
            List<Http.Part> files = r.files();
            if (files.isEmpty()) {
                return Http.error(400, "Nenhum arquivo enviado.");
            }
            JsonArray out = new JsonArray();
            for (Http.Part f : files) {
                String nome = f.filename.isEmpty() ? f.name : f.filename;
                String url = store.keepUpload("sic", nome, f.contentType, f.data);
                String tipo = nome.contains(".") ? nome.substring(nome.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)
                        : (f.contentType != null && f.contentType.contains("/") ? f.contentType.substring(f.contentType.indexOf('/') + 1) : "bin");
                JsonObject a = new JsonObject();
                a.addProperty("url", url);
                a.addProperty("tipo", tipo);
                out.add(a);
            }
            JsonObject o = new JsonObject();
            o.add("files", out);
            return Http.json(o);
        }
    }

    // ================================================================ buses (onibus_ws)

    /**
     * pontos; pontos/{ponto} (lines of the stop, with the next arrival); pontos/{ponto}/previsoes/{linha}.
     * A stop asked for by its codigo gets the Transcol shapes, by its numeroPonto the plain ones.
     * taxi: the taxi stands, which the app's taxi map asks of the same service.
     */
    Http.Response onibus(Http.Request r, List<String> p) {
        if (p.size() == 1 && p.get(0).equals("taxi")) {
            return taxi(r);
        }
        if (!r.isGet() || p.isEmpty() || !p.get(0).equals("pontos")) {
            return null;
        }
        synchronized (store) {
            JsonObject bus = store.obj("onibus");
            if (p.size() == 1) {
                JsonArray out = new JsonArray();
                for (JsonObject s : objects(arr(bus, "pontos"))) {
                    out.add(s);
                }
                return Http.json(out);
            }
            JsonObject ponto = find(arr(bus, "pontos"), "codigo", p.get(1));
            boolean transcol = ponto != null;
            if (ponto == null) {
                ponto = find(arr(bus, "pontos"), "numeroPonto", p.get(1));
            }
            if (ponto == null) {
                return Http.notFound();
            }
            ZonedDateTime agora = ZonedDateTime.now(zona(bus));
            if (p.size() == 2) {
                List<JsonObject> linhas = new ArrayList<>();
                for (JsonObject l : objects(arr(bus, "linhas"))) {
                    Integer min = minutosAtePonto(l, ponto);
                    if (min == null) {
                        continue;
                    }
                    List<ZonedDateTime> prox = chegadas(l, min, agora, 1);
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "linhaId", "identificadorLinha", "descricaoLinha", "descricao"}) {
                        o.addProperty(k, str(l, k));
                    }
                    previsaoEm(o, l, min, agora, prox.isEmpty() ? null : prox.get(0));
                    linhas.add(o);
                }
                linhas.sort(Comparator.comparingInt(o -> integer(o, "previsaoNaOrigemEmMinutos", Integer.MAX_VALUE)));
                JsonArray out = new JsonArray();
                linhas.forEach(out::add);
                return Http.json(out);
            }
            if (p.size() == 4 && p.get(2).equals("previsoes")) {
                JsonObject linha = find(arr(bus, "linhas"), transcol ? "linhaId" : "id", p.get(3));
                Integer min = linha == null ? null : minutosAtePonto(linha, ponto);
                if (min == null) {
                    return Http.notFound();
                }
                int quantas = Math.max(1, integer(bus, "previsoesPorConsulta", 5));
                List<ZonedDateTime> prox = chegadas(linha, min, agora, quantas);
                if (transcol) {
                    JsonArray out = new JsonArray();
                    for (ZonedDateTime t : prox) {
                        JsonObject d = new JsonObject();
                        previsaoEm(d, linha, min, agora, t);
                        out.add(d);
                    }
                    return Http.json(out);
                }
                JsonObject prev = new JsonObject();
                prev.addProperty("horarioAtual", agora.toInstant().toEpochMilli());
                JsonArray ms = new JsonArray();
                for (ZonedDateTime t : prox) {
                    ms.add(t.toInstant().toEpochMilli());
                }
                prev.add("previsoes", ms);
                return Http.json(prev);
            }
        }
        return null;
    }

    private static ZoneId zona(JsonObject bus) {
        try {
            String z = str(bus, "fusoHorario");
            return z == null ? ZoneId.systemDefault() : ZoneId.of(z);
        } catch (Exception e) {
            return ZoneId.systemDefault();
        }
    }

    /** Minutes from the line's first stop to this stop, or null when the line does not stop here. */
    private static Integer minutosAtePonto(JsonObject linha, JsonObject ponto) {
        for (JsonObject s : objects(arr(linha, "pontos"))) {
            if (String.valueOf(str(s, "ponto")).equals(str(ponto, "numeroPonto"))) {
                return integer(s, "minutos", 0);
            }
        }
        return null;
    }

    /** The next arrivals at a stop reached `min` minutes after each departure of the timetable. */
    static List<ZonedDateTime> chegadas(JsonObject linha, int min, ZonedDateTime agora, int quantas) {
        List<ZonedDateTime> out = new ArrayList<>();
        LocalTime primeira = LocalTime.parse(String.valueOf(str(linha, "primeiraSaida") == null ? "05:00" : str(linha, "primeiraSaida")));
        LocalTime ultima = LocalTime.parse(String.valueOf(str(linha, "ultimaSaida") == null ? "23:00" : str(linha, "ultimaSaida")));
        int intervalo = Math.max(1, integer(linha, "intervaloMinutos", 30));
        for (int dia = -1; dia <= 2 && out.size() < quantas; dia++) {
            LocalDate d = agora.toLocalDate().plusDays(dia);
            for (LocalTime t = primeira; !t.isAfter(ultima) && out.size() < quantas; t = t.plusMinutes(intervalo)) {
                ZonedDateTime chegada = d.atTime(t).atZone(agora.getZone()).plusMinutes(min);
                if (!chegada.isBefore(agora)) {
                    out.add(chegada);
                }
                if (t.plusMinutes(intervalo).isBefore(t)) {
                    break; // passed midnight
                }
            }
        }
        return out;
    }

    /** Fills the forecast fields of a Linha or DadosPrevisao for one arrival at the stop. */
    private static void previsaoEm(JsonObject o, JsonObject linha, int min, ZonedDateTime agora, ZonedDateTime chegada) {
        if (chegada == null) {
            o.addProperty("horarioNaOrigem", "--");
            o.addProperty("previsaoNaOrigem", "Sem previsão");
            o.addProperty("previsaoNaOrigemEmMinutos", -1);
            o.addProperty("previsaoNoDestinoEmMinutos", -1);
            return;
        }
        int duracao = Math.max(min, integer(linha, "duracaoMinutos", min));
        ZonedDateTime destino = chegada.plusMinutes(duracao - min);
        int ateOrigem = (int) Math.max(0, java.time.Duration.between(agora, chegada).toMinutes());
        int ateDestino = (int) Math.max(0, java.time.Duration.between(agora, destino).toMinutes());
        o.addProperty("horarioNaOrigem", chegada.format(HH_MM));
        o.addProperty("previsaoNaOrigem", emTexto(ateOrigem));
        o.addProperty("previsaoNaOrigemEmMinutos", ateOrigem);
        o.addProperty("horarioNoDestino", destino.format(HH_MM));
        o.addProperty("previsaoNoDestino", emTexto(ateDestino));
        o.addProperty("previsaoNoDestinoEmMinutos", ateDestino);
    }

    private static String emTexto(int minutos) {
        if (minutos <= 0) {
            return "Chegando";
        }
        return minutos < 60 ? minutos + " min" : (minutos / 60) + "h " + (minutos % 60) + "min";
    }

    // ================================================================ bike layers (proxygis)

    /**
     * A feature-query answer for the layer whose path the data names, with the `where` filter
     * (field=value, joined by AND; 1=1 for all) and outFields (comma list or *) applied.
     */
    Http.Response bike(Http.Request r) {
        if (!r.isGet() && !r.method.equals("POST")) {
            return null;
        }
        String path = r.path.replaceAll("/+$", "");
        synchronized (store) {
            for (JsonObject camada : objects(arr(store.obj("bike"), "camadas"))) {
                String caminho = String.valueOf(str(camada, "caminho")).replaceAll("/+$", "");
                if (!path.equals(caminho) && !path.equals(caminho + "/query")) {
                    continue;
                }
                Map<String, List<String>> params = r.method.equals("POST") ? r.form() : r.query;
                String where = params.containsKey("where") ? params.get("where").get(0) : "1=1";
                String outFields = params.containsKey("outFields") ? params.get("outFields").get(0) : "*";
                JsonArray features = new JsonArray();
                for (JsonObject f : objects(arr(camada, "features"))) {
                    JsonObject attrs = f.getAsJsonObject("attributes");
                    if (!atende(attrs, where)) {
                        continue;
                    }
                    JsonObject a = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : attrs.entrySet()) {
                        if (outFields.equals("*") || java.util.Arrays.asList(outFields.split("\\s*,\\s*")).contains(e.getKey())) {
                            a.add(e.getKey(), e.getValue());
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.add("attributes", a);
                    o.add("geometry", f.get("geometry"));
                    features.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("geometryType", str(camada, "geometryType"));
                o.add("features", features);
                return Http.json(o);
            }
        }
        return null;
    }

    /**
     * The where text is read only as field=value terms joined by AND, with one pair of surrounding
     * single quotes dropped from the value and the comparison made as case-insensitive text. Other
     * SQL such as OR, LIKE or < is not evaluated, and a term without = is skipped.
     */
    private static boolean atende(JsonObject attrs, String where) {
        if (where == null || where.trim().isEmpty() || where.replace(" ", "").equals("1=1")) {
            return true;
        }
        for (String cond : where.split("(?i)\\s+and\\s+")) {
            String[] kv = cond.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            String k = kv[0].trim();
            String v = kv[1].trim().replaceAll("^'(.*)'$", "$1");
            if (k.equals("1") && v.equals("1")) {
                continue;
            }
            String actual = str(attrs, k);
            if (actual == null || !actual.equalsIgnoreCase(v)) {
                return false;
            }
        }
        return true;
    }
}
