/*
 * Maps one video item from a JSON response to its id, title and description and ignores fields it
 * does not know. Each getter returns an empty string when the nested id or snippet object is
 * absent.
 */
package br.com.ixnorio.primespotcity.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {

    @JsonProperty("id")
    private IdYoutube id;

    @JsonProperty("snippet")
    private SnippetYoutube snippet;

    public String getVideoId() {
        if(id != null) return id.videoId;

        // Missing id gives an empty string, but an id object without a videoId still returns null.
        return "";
    }

    public String getTitulo() {
        if(snippet != null) return snippet.title;

        return "";
    }

    public String getDescricao() {
        if(snippet != null) return snippet.description;

        return "";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class SnippetYoutube {

        /**
         * Package-private and unannotated, so Jackson fills these through the public setters
         * below.
         */
        String title;
        String description;

        ThumbsYoutube thumbnails;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setThumbnails(ThumbsYoutube thumbnails) {
            this.thumbnails = thumbnails;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        private static class ThumbsYoutube {
            /**
             * Bound to the JSON key default, which is a Java keyword and cannot be used as a field
             * name.
             */
            @JsonProperty("default")
            ThumbYoutube thumb;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        private static class ThumbYoutube {
            String url;
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class IdYoutube {

        String videoId;

        /**
         * The only way Jackson can fill videoId, since the field has no annotation.
         */
        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

    }
}
