/*
 * Stand-in for org.springframework.http.HttpEntity of spring-web, which stands here for Spring for
 * Android's RestTemplate (not served). Same members, same behaviour, but for one call: the
 * committed RestApi_ builds its form requests as the raw call new HttpEntity(formData), with a
 * LinkedMultiValueMap of form fields (and NotificacaoRecebida, one of those). Compiled against
 * spring-web that call binds to the headers-only constructor and the fields would go out as request
 * headers with no body; the app meant them as the body. So a map given to that constructor counts
 * as headers only when it is an HttpHeaders (as every other caller passes); any other map is the
 * body. This class comes before spring-web's on the class path.
 */
package org.springframework.http;

import org.springframework.util.MultiValueMap;

public class HttpEntity<T> {

    public static final HttpEntity<?> EMPTY = new HttpEntity<>();

    private final HttpHeaders headers;

    private final T body;

    protected HttpEntity() {
        this(null, null);
    }

    public HttpEntity(T body) {
        this(body, null);
    }

    @SuppressWarnings("unchecked")
    public HttpEntity(MultiValueMap<String, String> headers) {
        this(headers instanceof HttpHeaders ? null : (T) headers, headers instanceof HttpHeaders ? headers : null);
    }

    public HttpEntity(T body, MultiValueMap<String, String> headers) {
        this.body = body;
        this.headers = HttpHeaders.readOnlyHttpHeaders(headers != null ? headers : new HttpHeaders());
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }

    public boolean hasBody() {
        return body != null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        HttpEntity<?> that = (HttpEntity<?>) other;
        return headers.equals(that.headers) && (body == null ? that.body == null : body.equals(that.body));
    }

    @Override
    public int hashCode() {
        return headers.hashCode() * 29 + (body == null ? 0 : body.hashCode());
    }

    @Override
    public String toString() {
        return "<" + (body != null ? body + "," : "") + headers + ">";
    }
}
