/*
 * Lets Glide load one still frame from a video path as an image stream. getResourceFetcher wraps
 * each requested path in a new fetcher. The fetcher reads a frame with MediaMetadataRetriever,
 * compresses it to JPEG in memory and hands back a byte stream, which cleanup closes later. cancel
 * only sets a flag, and loadData checks it between its slow steps and returns null once it is set.
 */
package br.com.ixnorio.primespotcity.Utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class GlideVideoThumbnailLoader implements StreamModelLoader<String> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        return new VideoThumbnailFetcher(model);
    }

    private class VideoThumbnailFetcher implements DataFetcher<InputStream> {

        public VideoThumbnailFetcher(String path) {
            this.path = path;
        }

        String path;
        InputStream stream;
        boolean cancelled = false;

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

            Log.d("SicGlide", "loadParacycles: 1 ");

            try {

                // An empty header map is passed. A bad path throws here, and the catch below turns
                // that into a null result.
                mediaMetadataRetriever.setDataSource(path, new HashMap<>());

                if (cancelled)
                    return null;

                Bitmap bitmap;

                // The no-argument call lets the retriever choose the frame; a null bitmap skips
                // the block and also ends in null.
                bitmap = mediaMetadataRetriever.getFrameAtTime();

                if (cancelled)
                    return null;

                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    // JPEG at quality 90 of 100, written to an in-memory buffer.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    if (cancelled)
                        return null;

                    Log.d("SicGlide", "loadParacycles: 2");
                    stream = new ByteArrayInputStream(byteArray);
                    return stream;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every path, including the early returns on cancel.
                mediaMetadataRetriever.release();
            }

            Log.d("SicGlide", "loadParacycles: 3");

            return null;
        }

        @Override
        public void cleanup() {

            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        @Override
        public String getId() {

            // The path doubles as the cache id, so the same video path yields the same id.
            return path;
        }

        @Override
        public void cancel() {
            Log.d("SicGlide", "cancel: ");
            cancelled = true;
        }
    }
}
