/*
 * Implements YoutubeApi on a RestTemplate that has form and Jackson converters plus one
 * interceptor, and is pointed at the fixed YouTube root URL. Its single call expands the channel
 * id and key into the search query and reads the body as VideosYoutubeResponse. Failures follow
 * the same rule as the other API client: they are reported to the error handler with a null
 * result, or rethrown when no handler is set.
 */
package br.com.ixnorio.primespotcity.Api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class YoutubeApi_ implements YoutubeApi {
    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public YoutubeApi_(Context context) {
        super();
        // Fixed here, and this class offers no setter to change it.
        rootUrl = "https://www.googleapis.com/youtube/v3";
        restTemplate = new RestTemplate();
        // Only the form and Jackson JSON converters remain, so the response must be JSON that
        // Jackson can read.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(MyRestInterceptor_.getInstance_(context));
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public VideosYoutubeResponse getVideoAoVivo(String youtubeChannelId, String youtubeApiKey) {
        VideosYoutubeResponse result = null;
        try {
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("youtubeChannelId", youtubeChannelId);
            urlVariables.put("youtubeApiKey", youtubeApiKey);
            // For example, channel id "abc" and key "k" produce
            // "...&channelId=abc&maxResults=1&order=date&key=k&type=video&eventType=live".
            result = restTemplate.exchange(rootUrl.concat("/search?&part=snippet&channelId={youtubeChannelId}&maxResults=1&order=date&key={youtubeApiKey}&type=video&eventType=live") , HttpMethod.GET, null, VideosYoutubeResponse.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            // With a handler set, a failure yields a null result. Otherwise the exception
            // propagates to the caller.
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }
}
