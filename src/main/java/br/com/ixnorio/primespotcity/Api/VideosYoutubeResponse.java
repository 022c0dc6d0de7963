package br.com.ixnorio.primespotcity.Api;

import br.com.ixnorio.primespotcity.Models.Video;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the YouTube search: only the "items" list is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideosYoutubeResponse {
    private List<Video> items;

    public List<Video> getItems() {
        return items;
    }
}
