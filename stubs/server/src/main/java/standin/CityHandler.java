// Stand-in for the app's remote servers: the city's content service (RestApi at ws_url), the
// public Wi-Fi hotspot, the photo feed, the tourism pages, the YouTube live search and the
// beacon service. Everything is answered from the store, and what the app posts is kept there.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static standin.Store.arr;
import static standin.Store.find;
import static standin.Store.integer;
import static standin.Store.objects;
import static standin.Store.str;

/**
 * Answers the app's remote calls from the shared Store: the city content service, the hotspot
 * login, the photo feed, the tourism pages, the YouTube search and the beacon service. Each
 * handler gets the request and its path segments, returns null for a path it does not serve, and
 * reads or changes the store only while holding its lock. Posted citizens, occurrences,
 * follow-ups, push receipts, hotspot sessions and beacon devices are kept in the store.
 */
final class CityHandler {

    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** List endpoints of ws_url whose items are kept under the same key in the data. */
    private static final List<String> LISTAS = java.util.Arrays.asList(
            "cidade", "prefeitura", "noticia", "evento", "servico", "projeto", "local", "transporte");

    private final StandInServer server;
    private final Store store;

    CityHandler(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    // ================================================================ ws_url (RestApi)

    Http.Response ws(Http.Request r, List<String> p) {
        if (p.isEmpty()) {
            return null;
        }
        String head = p.get(0);
        synchronized (store) {
            if (r.isGet()) {
                if (head.equals("menuV2") && p.size() == 1) {
                    return menu();
                }
                if (head.equals("noticia") && p.size() == 2 && p.get(1).equals("categorias")) {
                    return Http.json(store.arr("noticiaCategorias"));
                }
                if (head.equals("gabineteOnline")) {
                    JsonArray all = sortedBy(store.arr("gabineteOnline"), "data", true);
                    return p.size() == 1 ? Http.json(all) : one(find(all, "id", p.get(1)));
                }
                if (head.equals("ocorrencia") && p.size() == 2 && p.get(1).equals("categorias")) {
                    return Http.json(store.arr("ocorrenciaCategorias"));
                }
                if (head.equals("ocorrencia") && p.size() == 3 && p.get(1).equals("cidadao")) {
                    return ocorrenciasDoCidadao(p.get(2));
                }
                if (LISTAS.contains(head)) {
                    if (p.size() == 1) {
                        return lista(head, r);
                    }
                    if (p.size() == 2) {
                        return one(visao(head, item(head, p.get(1))));
                    }
                }
                return null;
            }
            if (!r.method.equals("POST")) {
                return Http.error(405, "Método não permitido");
            }
            if (head.equals("cidadao")) {
                if (p.size() == 1) {
                    return cadastrar(r);
                }
                if (p.size() == 2 && p.get(1).equals("auth")) {
                    return autenticar(r);
                }
                if (p.size() == 2 && p.get(1).equals("esqueciSenha")) {
                    return esqueciSenha(r);
                }
                if (p.size() == 2) {
                    return atualizar(p.get(1), r);
                }
            }
            if (head.equals("ocorrencia") && p.size() == 2 && p.get(1).equals("add")) {
                return novaOcorrencia(r);
            }
            if (head.equals("ocorrencias") && p.size() == 3 && p.get(1).equals("acompanhamento") && p.get(2).equals("add")) {
                return novoAcompanhamento(r);
            }
            if (head.equals("alertas") && p.size() == 2 && p.get(1).equals("pushRecebido")) {
                return pushRecebido(r);
            }
        }
        return null;
    }

    private Http.Response menu() {
        JsonArray itens = sortedBy(store.arr("menu"), "position", false);
        return Http.json(itens);
    }

    /** A list as GenericListModel ({"itens": [...]}); news are paged and filtered by category. */
    private Http.Response lista(String tipo, Http.Request r) {
        JsonArray itens = store.arr(tipo);
        if (tipo.equals("noticia")) {
            String cat = r.q("categoria");
            JsonArray filtradas = new JsonArray();
            for (JsonObject n : objects(sortedBy(itens, "data", true))) {
                if (cat == null || cat.isEmpty() || temCategoria(n, cat)) {
                    filtradas.add(n);
                }
            }
            int offset = Math.max(0, r.qInt("offset", 0));
            int limit = r.qInt("limit", filtradas.size());
            JsonArray pagina = new JsonArray();
            for (int i = offset; i < filtradas.size() && pagina.size() < Math.max(0, limit); i++) {
                pagina.add(filtradas.get(i));
            }
            itens = pagina;
        } else if (tipo.equals("evento")) {
            itens = sortedBy(itens, "data_inicio", false);
        }
        JsonArray vistos = new JsonArray();
        for (JsonObject i : objects(itens)) {
            vistos.add(visao(tipo, i));
        }
        JsonObject o = new JsonObject();
        o.add("itens", vistos);
        return Http.json(o);
    }

    /** A project without a stated progress gets the mean of its stages' percentages. */
    private static JsonObject visao(String tipo, JsonObject o) {
        JsonElement etapas = o == null ? null : o.get("etapas");
        if (!tipo.equals("projeto") || o.has("progresso") || etapas == null || !etapas.isJsonArray() || etapas.getAsJsonArray().size() == 0) {
            return o;
        }
        double soma = 0;
        List<JsonObject> l = objects(etapas.getAsJsonArray());
        for (JsonObject e : l) {
            soma += Store.dbl(e, "porcentagem", 0);
        }
        JsonObject v = o.deepCopy();
        v.addProperty("progresso", Math.round(soma / l.size() * 10) / 10.0);
        return v;
    }

    private static boolean temCategoria(JsonObject noticia, String cat) {
        JsonElement c = noticia.get("categorias");
        if (c != null && c.isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray()) {
                if (e.getAsString().equals(cat)) {
                    return true;
                }
            }
            return false;
        }
        return cat.equals(str(noticia, "categoria"));
    }

    /** One item by id; transport lines and places are found inside their categories. */
    private JsonObject item(String tipo, String id) {
        if (tipo.equals("transporte")) {
            for (JsonObject cat : objects(store.arr("transporte"))) {
                JsonObject l = find(arr(cat, "linhas"), "id", id);
                if (l != null) {
                    return l;
                }
            }
            return null;
        }
        if (tipo.equals("local")) {
            for (JsonObject cat : objects(store.arr("local"))) {
                JsonObject l = find(arr(cat, "locais"), "id", id);
                if (l != null) {
                    return l;
                }
                for (JsonObject sub : objects(arr(cat, "subcategorias"))) {
                    l = find(arr(sub, "locais"), "id", id);
                    if (l != null) {
                        return l;
                    }
                }
            }
            return null;
        }
        return find(store.arr(tipo), "id", id);
    }

    private static Http.Response one(JsonObject o) {
        return o == null ? Http.notFound() : Http.json(o);
    }

    static JsonArray sortedBy(JsonArray a, String field, boolean desc) {
        List<JsonObject> l = objects(a);
        Comparator<JsonObject> c = (x, y) -> {
            String sx = str(x, field);
            String sy = str(y, field);
            if (sx == null || sy == null) {
                return sx == null ? (sy == null ? 0 : 1) : -1;
            }
            try {
                return Double.compare(Double.parseDouble(sx), Double.parseDouble(sy));
            } catch (NumberFormatException e) {
                return sx.compareToIgnoreCase(sy);
            }
        };
        l.sort(desc ? c.reversed() : c);
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------- citizens

    /** The user shape both parsers accept: Usuario fields plus {status, msg, dados}. */
    private static JsonObject usuario(JsonObject c, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("msg", msg);
        o.addProperty("id", integer(c, "id", 0));
        o.addProperty("nome", str(c, "nome"));
        o.addProperty("email", str(c, "email"));
        o.addProperty("telefone", str(c, "telefone"));
        o.addProperty("cpf", str(c, "cpf"));
        JsonObject dados = new JsonObject();
        dados.addProperty("id", integer(c, "id", 0));
        dados.addProperty("nome", str(c, "nome"));
        dados.addProperty("email", str(c, "email"));
        dados.addProperty("celular", str(c, "telefone"));
        dados.addProperty("cpf", str(c, "cpf"));
        o.add("dados", dados);
        return o;
    }

    private static Http.Response falha(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("msg", msg);
        o.addProperty("error", msg);
        return Http.json(o);
    }

    private JsonObject cidadaoPorEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject c : objects(store.arr("cidadaos"))) {
            if (email.trim().equalsIgnoreCase(str(c, "email"))) {
                return c;
            }
        }
        return null;
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private Http.Response cadastrar(Http.Request r) {
        String nome = r.f("nome");
        String email = r.f("email");
        String senha = r.f("senha");
        String telefone = r.f("telefone");
        String cpf = r.f("cpf");
        if (blank(nome) || blank(email) || blank(senha) || blank(cpf)) {
            return falha("Preencha nome, e-mail, senha e CPF.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return falha("E-mail inválido.");
        }
        if (cidadaoPorEmail(email) != null) {
            return falha("Já existe um cadastro com este e-mail.");
        }
        for (JsonObject c : objects(store.arr("cidadaos"))) {
            if (digitos(cpf).equals(digitos(str(c, "cpf")))) {
                return falha("Já existe um cadastro com este CPF.");
            }
        }
        JsonArray cidadaos = store.arr("cidadaos");
        JsonObject c = new JsonObject();
        c.addProperty("id", Store.nextId(cidadaos, "id"));
        c.addProperty("nome", nome.trim());
        c.addProperty("email", email.trim());
        c.addProperty("senha", senha);
        c.addProperty("telefone", telefone == null ? "" : telefone.trim());
        c.addProperty("cpf", cpf.trim());
        c.addProperty("criadoEm", LocalDateTime.now().format(DATA_HORA));
        cidadaos.add(c);
        return Http.json(usuario(c, "Cadastro realizado com sucesso."));
    }

    private Http.Response autenticar(Http.Request r) {
        JsonObject c = cidadaoPorEmail(r.f("email"));
        if (c == null || r.f("senha") == null || !r.f("senha").equals(str(c, "senha"))) {
            return falha("E-mail ou senha incorretos.");
        }
        return Http.json(usuario(c, "Login realizado com sucesso."));
    }

    private Http.Response esqueciSenha(Http.Request r) {
        JsonObject c = cidadaoPorEmail(r.f("email"));
        if (c == null) {
            return falha("Não encontramos um cadastro com este e-mail.");
        }
        String codigo = UUID.randomUUID().toString().substring(0, 8);
        arr(c, "recuperacoes").add(codigo);
        server.sendMail(str(c, "email"), "Recuperação de senha",
                "Olá, " + str(c, "nome") + ".\n\nRecebemos um pedido para trocar a sua senha. "
                        + "Use o código " + codigo + " para criar uma nova senha.\n");
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("msg", "Enviamos as instruções para " + str(c, "email") + ".");
        return Http.json(o);
    }

    private Http.Response atualizar(String id, Http.Request r) {
        JsonObject c = find(store.arr("cidadaos"), "id", id);
        if (c == null) {
            return falha("Cadastro não encontrado.");
        }
        String senha = r.f("senha");
        if (senha == null || !senha.equals(str(c, "senha"))) {
            return falha("Senha incorreta.");
        }
        for (String campo : new String[]{"nome", "telefone", "cpf", "email"}) {
            String v = r.f(campo);
            if (!blank(v)) {
                c.addProperty(campo, v.trim());
            }
        }
        return Http.json(usuario(c, "Dados atualizados."));
    }

    // ---------------------------------------------------------------- occurrences (e-SIC)

    private Http.Response ocorrenciasDoCidadao(String idCidadao) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(sortedBy(store.arr("ocorrencias"), "data", true))) {
            if (idCidadao.equals(str(o, "fk_cidadao"))) {
                out.add(o);
            }
        }
        return Http.json(out);
    }

    private String foto(Http.Request r, String pasta) {
        for (Http.Part part : r.files()) {
            if ("foto".equals(part.name) && part.data.length > 0) {
                return store.keepUpload(pasta, part.filename, part.contentType, part.data);
            }
        }
        return null;
    }

    private Http.Response novaOcorrencia(Http.Request r) {
        Map<String, Object> resposta = new LinkedHashMap<>();
        JsonObject cidadao = find(store.arr("cidadaos"), "id", r.f("fk_cidadao"));
        JsonObject categoria = find(store.arr("ocorrenciaCategorias"), "id", r.f("fk_categoria"));
        if (cidadao == null || categoria == null || blank(r.f("descricao"))) {
            resposta.put("success", 0);
            return Http.json(resposta);
        }
        String sub = r.f("fk_subcategoria");
        if (!blank(sub) && find(arr(categoria, "subcategorias"), "id", sub) == null) {
            resposta.put("success", 0);
            return Http.json(resposta);
        }
        JsonArray ocorrencias = store.arr("ocorrencias");
        JsonObject o = new JsonObject();
        int id = Store.nextId(ocorrencias, "id");
        o.addProperty("id", id);
        o.addProperty("status", 1);
        o.addProperty("fk_categoria", integer(categoria, "id", 0));
        if (!blank(sub)) {
            o.addProperty("fk_subcategoria", Integer.parseInt(sub.trim()));
        }
        o.addProperty("fk_cidadao", integer(cidadao, "id", 0));
        o.addProperty("descricao", r.f("descricao"));
        String url = foto(r, "ocorrencias");
        if (url != null) {
            o.addProperty("imagem", url);
            o.addProperty("thumb", url);
        }
        o.addProperty("latitude", nvl(r.f("latitude")));
        o.addProperty("longitude", nvl(r.f("longitude")));
        o.addProperty("endereco", nvl(r.f("endereco")));
        o.addProperty("telefone", nvl(r.f("telefone")));
        o.addProperty("data", LocalDateTime.now().format(DATA_HORA));
        o.add("acompanhamentos", new JsonArray());
        ocorrencias.add(o);
        resposta.put("success", 1);
        resposta.put("id", id);
        return Http.json(resposta);
    }

    private Http.Response novoAcompanhamento(Http.Request r) {
        Map<String, Object> resposta = new LinkedHashMap<>();
        JsonObject o = find(store.arr("ocorrencias"), "id", r.f("fk_ocorrencia"));
        JsonObject cidadao = find(store.arr("cidadaos"), "id", r.f("fk_cidadao"));
        if (o == null || cidadao == null || !str(cidadao, "id").equals(str(o, "fk_cidadao")) || blank(r.f("descricao"))) {
            resposta.put("status", 0);
            return Http.json(resposta);
        }
        JsonArray acps = arr(o, "acompanhamentos");
        int maior = 0;
        for (JsonObject oc : objects(store.arr("ocorrencias"))) {
            maior = Math.max(maior, Store.nextId(arr(oc, "acompanhamentos"), "id") - 1);
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", maior + 1);
        m.addProperty("fk_cidadao", integer(cidadao, "id", 0));
        m.addProperty("fk_ocorrencia", integer(o, "id", 0));
        m.addProperty("status", integer(o, "status", 1));
        m.addProperty("data", LocalDateTime.now().format(DATA_HORA));
        m.addProperty("descricao", r.f("descricao"));
        m.addProperty("cidadao", str(cidadao, "nome"));
        String url = foto(r, "acompanhamentos");
        if (url != null) {
            m.addProperty("imagem", url);
            m.addProperty("thumb", url);
        }
        acps.add(m);
        resposta.put("status", 1);
        return Http.json(resposta);
    }

    private Http.Response pushRecebido(Http.Request r) {
        if (blank(r.f("tipo")) || blank(r.f("titulo"))) {
            JsonObject o = new JsonObject();
            o.addProperty("status", false);
            o.addProperty("msg", "Informe tipo e título.");
            return Http.json(400, o);
        }
        JsonArray recebidos = store.arr("pushRecebidos");
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.nextId(recebidos, "id"));
        for (String k : new String[]{"tipo", "titulo", "link", "usuario"}) {
            if (r.f(k) != null) {
                p.addProperty(k, r.f(k));
            }
        }
        p.addProperty("data", LocalDateTime.now().format(DATA_HORA));
        recebidos.add(p);
        int mesmoTitulo = 0;
        for (JsonObject o : objects(recebidos)) {
            if (r.f("titulo").equals(str(o, "titulo"))) {
                mesmoTitulo++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("msg", "Recebimento registrado (" + mesmoTitulo + " para esta notificação).");
        return Http.json(o);
    }

    // ================================================================ hotspot

    Http.Response hotspot(Http.Request r, List<String> p) {
        if (p.size() != 1) {
            return null;
        }
        synchronized (store) {
            JsonArray sessoes = store.arr("hotspotSessoes");
            if (p.get(0).equals("login")) {
                String user = r.q("username");
                String pass = r.q("password");
                JsonObject c = cidadaoPorEmail(user);
                boolean ok = c != null && pass != null && !pass.isEmpty() && pass.equals(str(c, "senha"));
                JsonObject o = new JsonObject();
                o.addProperty("status", ok);
                if (ok) {
                    JsonObject s = new JsonObject();
                    s.addProperty("email", str(c, "email"));
                    s.addProperty("inicio", LocalDateTime.now().format(DATA_HORA));
                    sessoes.add(s);
                    o.addProperty("msg", "Conectado à internet pública.");
                } else {
                    o.addProperty("msg", blank(user) ? "Informe usuário e senha." : "Usuário ou senha inválidos.");
                }
                return Http.text(200, Http.HTML, Http.GSON.toJson(o));
            }
            if (p.get(0).equals("logout")) {
                int abertas = sessoes.size();
                if (abertas > 0) {
                    sessoes.remove(abertas - 1);
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", abertas > 0);
                o.addProperty("msg", abertas > 0 ? "Desconectado." : "Nenhuma sessão aberta.");
                return Http.text(200, Http.HTML, Http.GSON.toJson(o));
            }
        }
        return null;
    }

    // ================================================================ photo feed (social_ws)

    Http.Response social(Http.Request r, List<String> p) {
        if (p.size() != 1 || !p.get(0).equals("photos") || !r.isGet()) {
            return null;
        }
        synchronized (store) {
            JsonObject social = store.obj("social");
            String token = str(social, "accessToken");
            // When the store has no accessToken, any token or none is accepted here, unlike the
            // Graph API, which rejects a request without a valid access token.
            if (token != null && !token.equals(r.q("access_token"))) {
                JsonObject e = new JsonObject();
                JsonObject err = new JsonObject();
                err.addProperty("message", "Invalid OAuth access token.");
                err.addProperty("type", "OAuthException");
                e.add("error", err);
                return Http.json(400, e);
            }
            JsonArray fotos = sortedBy(arr(social, "photos"), "created_time", true);
            int limit = Math.max(1, Math.min(100, r.qInt("limit", 25)));
            int offset = Math.max(0, r.qInt("offset", 0));
            JsonArray data = new JsonArray();
            for (int i = offset; i < fotos.size() && data.size() < limit; i++) {
                JsonObject f = fotos.get(i).getAsJsonObject();
                JsonObject d = new JsonObject();
                d.addProperty("id", str(f, "id"));
                d.addProperty("name", str(f, "name"));
                d.addProperty("picture", str(f, "picture"));
                d.add("images", arr(f, "images"));
                data.add(d);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            JsonObject paging = new JsonObject();
            if (offset + limit < fotos.size()) {
                paging.addProperty("next", store.base + "/social/photos?type=uploaded&limit=" + limit
                        + "&offset=" + (offset + limit) + "&access_token=" + nvl(r.q("access_token")));
            }
            o.add("paging", paging);
            return Http.json(o);
        }
    }

    // ================================================================ tourism pages

    Http.Response turismo(Http.Request r) {
        String path = r.path;
        synchronized (store) {
            JsonObject t = store.obj("turismo");
            if (path.equals("/web_services/ixnorio/turista_nivel_1.php")) {
                JsonArray lista = new JsonArray();
                for (JsonObject c : objects(arr(t, "categorias"))) {
                    JsonObject i = new JsonObject();
                    i.addProperty("url", str(c, "url"));
                    i.addProperty("texto", str(c, "texto"));
                    lista.add(i);
                }
                JsonObject info = new JsonObject();
                info.add("lista", lista);
                JsonArray fotos = arr(t, "fotosDoDia");
                if (fotos.size() > 0) {
                    // The photo of the day changes with the day.
                    info.add("foto_dia", fotos.get(LocalDate.now().getDayOfYear() % fotos.size()));
                }
                JsonArray out = new JsonArray();
                out.add(info);
                return Http.json(out);
            }
            JsonObject cat = find(arr(t, "categorias"), "url", r.q("u"));
            if (path.equals("/web_services/ixnorio/turista_nivel_2.php")) {
                if (cat == null) {
                    return Http.notFound();
                }
                JsonObject o = new JsonObject();
                o.addProperty("chamada", str(cat, "chamada"));
                JsonArray conteudos = new JsonArray();
                for (JsonObject s : objects(arr(cat, "conteudos"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", integer(s, "id", 0));
                    c.addProperty("titulo", str(s, "titulo"));
                    conteudos.add(c);
                }
                o.add("conteudos", conteudos);
                return Http.json(o);
            }
            if (path.equals("/web_services/ixnorio/turista_nivel_3.php")) {
                JsonObject s = cat == null ? null : find(arr(cat, "conteudos"), "id", r.q("c"));
                if (s == null || !s.has("item")) {
                    return Http.notFound();
                }
                return Http.json(s.get("item"));
            }
        }
        return null;
    }

    // ================================================================ YouTube live search

    Http.Response youtube(Http.Request r) {
        if (!r.path.equals("/youtube/v3/search") || !r.isGet()) {
            return null;
        }
        // Any non-blank key is accepted, unlike the YouTube Data API, which rejects an invalid
        // key. The required part parameter is also never checked here.
        if (blank(r.q("key"))) {
            return Http.error(400, "Required parameter: key");
        }
        synchronized (store) {
            JsonObject canal = find(arr(store.obj("youtube"), "canais"), "channelId", r.q("channelId"));
            List<JsonObject> videos = new ArrayList<>();
            if (canal != null) {
                // The type parameter is ignored. The YouTube Data API rejects eventType unless
                // type=video is also given.
                boolean soAoVivo = "live".equals(r.q("eventType"));
                for (JsonObject v : objects(sortedBy(arr(canal, "videos"), "publicadoEm", true))) {
                    if (!soAoVivo || (Store.bool(canal, "aoVivo", false) && Store.bool(v, "aoVivo", false))) {
                        videos.add(v);
                    }
                }
            }
            int max = Math.max(0, Math.min(50, r.qInt("maxResults", 5)));
            JsonArray items = new JsonArray();
            for (JsonObject v : videos.subList(0, Math.min(max, videos.size()))) {
                JsonObject id = new JsonObject();
                id.addProperty("videoId", str(v, "videoId"));
                JsonObject def = new JsonObject();
                def.addProperty("url", str(v, "thumb"));
                JsonObject thumbs = new JsonObject();
                thumbs.add("default", def);
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", str(v, "titulo"));
                snippet.addProperty("description", str(v, "descricao"));
                snippet.add("thumbnails", thumbs);
                // Each item holds only id.videoId and a snippet with a default thumbnail. Real
                // search results also carry kind and etag, the response has pageInfo, and snippets
                // include more thumbnail sizes.
                JsonObject item = new JsonObject();
                item.add("id", id);
                item.add("snippet", snippet);
                items.add(item);
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            return Http.json(o);
        }
    }

    // ================================================================ beacons

    /** POST devices (installation keys) and GET apps/{app}/beacons/{minor}/content. */
    Http.Response beacon(Http.Request r, List<String> p) {
        synchronized (store) {
            JsonObject b = store.obj("beacon");
            if (p.size() == 1 && p.get(0).equals("devices") && r.method.equals("POST")) {
                JsonArray devices = arr(b, "devices");
                JsonObject d = new JsonObject();
                d.addProperty("id", Store.nextId(devices, "id"));
                d.addProperty("os", nvl(r.f("os")));
                d.addProperty("installationKey", UUID.randomUUID().toString().replace("-", ""));
                devices.add(d);
                JsonObject out = new JsonObject();
                JsonObject dev = new JsonObject();
                dev.addProperty("id", integer(d, "id", 0));
                dev.addProperty("installationKey", str(d, "installationKey"));
                out.add("device", dev);
                return Http.json(out);
            }
            if (p.size() == 5 && p.get(0).equals("apps") && p.get(2).equals("beacons") && p.get(4).equals("content") && r.isGet()) {
                JsonObject app = find(arr(b, "apps"), "id", p.get(1));
                if (app == null) {
                    return Http.error(404, "Aplicativo não encontrado");
                }
                if (find(arr(b, "devices"), "installationKey", r.q("installation_key")) == null) {
                    return Http.error(401, "Chave de instalação desconhecida");
                }
                if (!String.valueOf(str(app, "appKey")).equals(r.q("app_key"))) {
                    return Http.error(403, "Chave do aplicativo inválida");
                }
                JsonObject beacon = find(arr(app, "beacons"), "minor", p.get(3));
                JsonObject out = new JsonObject();
                out.add("campaigns", beacon == null ? new JsonArray() : arr(beacon, "campaigns"));
                return Http.json(out);
            }
        }
        return null;
    }

    // ----------------------------------------------------------------

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String nvl(String s) {
        return s == null ? "" : s;
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
