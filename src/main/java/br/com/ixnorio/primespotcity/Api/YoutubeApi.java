/*
 * Declares one call to the YouTube Data API search endpoint that looks for a channel's live video.
 * YoutubeApi_ implements it against a fixed root URL.
 */
package br.com.ixnorio.primespotcity.Api;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(rootUrl = "https://www.googleapis.com/youtube/v3", converters = { FormHttpMessageConverter.class, MappingJackson2HttpMessageConverter.class}, interceptors = {MyRestInterceptor.class})
public interface YoutubeApi extends RestClientErrorHandling {

    // The query fixes type=video, eventType=live, order=date and maxResults=1, so the response
    // holds at most one live video for the given channel. The channel id and the API key are URI
    // variables filled on each call.
    @Get("/search?&part=snippet&channelId={youtubeChannelId}&maxResults=1&order=date&key={youtubeApiKey}&type=video&eventType=live")
    VideosYoutubeResponse getVideoAoVivo(@Path String youtubeChannelId, @Path String youtubeApiKey);
}
