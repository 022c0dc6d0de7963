package br.com.ixnorio.primespotcity.Api;

import android.util.Log;

import br.com.ixnorio.primespotcity.MySharedPreferences_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.AbstractClientHttpResponse;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Offline cache of the list calls. Their paths end in a fragment such as "#NOTICIA_CODE", which
 * is never sent to the server; it names the preference that keeps the last body received. A
 * successful body is stored there, and when the request fails with an IOException the stored body
 * is returned as a 200 JSON reply. Requests without a fragment, or whose fragment has no
 * preference (such as "#AUTH_CODE"), go on unchanged.
 */
@EBean
public class MyRestInterceptor implements ClientHttpRequestInterceptor {

    private static final String TAG = "MyRestInterceptor";

    @Pref
    MySharedPreferences_ preferences;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        StringPrefField cache = cacheFor(request.getURI().getFragment());
        if (cache == null) {
            return execution.execute(request, body);
        }

        try {
            ClientHttpResponse response = execution.execute(request, body);
            if (!isSuccess(response.getRawStatusCode())) {
                return response;
            }

            // The response stream can be read only once, so the reply handed on is rebuilt from
            // the bytes read here.
            byte[] bytes;
            HttpHeaders headers = new HttpHeaders();
            int status = response.getRawStatusCode();
            String statusText = response.getStatusText();
            try {
                headers.putAll(response.getHeaders());
                bytes = StreamUtils.copyToByteArray(response.getBody());
            } finally {
                response.close();
            }

            if (bytes.length > 0) {
                cache.put(new String(bytes, charsetOf(headers)));
            }
            return new StoredResponse(status, statusText, headers, bytes);
        } catch (IOException e) {
            if (!cache.exists()) {
                throw e;
            }
            Log.w(TAG, "Sem conexão, usando a última resposta guardada de " + request.getURI().getPath(), e);
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(new MediaType(MediaType.APPLICATION_JSON, StandardCharsets.UTF_8));
            return new StoredResponse(HttpStatus.OK.value(), HttpStatus.OK.getReasonPhrase(), headers,
                    cache.get().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The preference that caches the calls marked with this fragment, or null.
     */
    StringPrefField cacheFor(String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case "CATEGORIA_NOTICIA_CODE":
                return preferences.jsonCategoria();
            case "NOTICIA_CODE":
                return preferences.jsonNoticia();
            case "EVENTO_CODE":
                return preferences.jsonEvento();
            case "SERVICO_CODE":
                return preferences.jsonServico();
            case "GABINETE_CODE":
                return preferences.jsonGabinete();
            case "CIDADE_CODE":
                return preferences.jsonCidade();
            case "LOCAL_CODE":
                return preferences.jsonLocal();
            case "PREFEITURA_CODE":
                return preferences.jsonPrefeitura();
            case "TRANSPORTE_CODE":
                return preferences.jsonTransporte();
            case "PROJETO_CODE":
                return preferences.jsonProjeto();
            case "MENU_CODE":
                return preferences.jsonMenu();
            case "OCORRENCIAS_CODE":
                return preferences.jsonOcorrencias();
            default:
                return null;
        }
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    private static Charset charsetOf(HttpHeaders headers) {
        MediaType contentType = headers.getContentType();
        if (contentType != null && contentType.getCharset() != null) {
            return contentType.getCharset();
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * A reply whose body is already in memory.
     */
    private static class StoredResponse extends AbstractClientHttpResponse {
        private final int status;
        private final String statusText;
        private final HttpHeaders headers;
        private final byte[] body;

        StoredResponse(int status, String statusText, HttpHeaders headers, byte[] body) {
            this.status = status;
            this.statusText = statusText;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public int getRawStatusCode() {
            return status;
        }

        @Override
        public String getStatusText() {
            return statusText;
        }

        @Override
        public HttpHeaders getHeaders() {
            return headers;
        }

        @Override
        public InputStream getBody() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public void close() {
        }
    }
}
