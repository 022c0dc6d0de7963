/*
 * Feeds a horizontal strip of gallery thumbnails to a RecyclerView. Each holder inflates
 * gallery_strip_item once and finds its ImageView once. onBindViewHolder then loads the thumbnail
 * of the image at that position with Glide, center-cropped. The list is stored as given, so
 * callers that change it must notify the adapter themselves.
 */
package br.com.ixnorio.primespotcity.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Thumbnails of a photo gallery, one grid_gallery_item per photo. Clicks are handled by the
 * caller (MyItemClickSupport), which reads the list back with getGalleryImageList.
 */
public class MediaGalleryAdapter extends RecyclerView.Adapter<MediaGalleryAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list is stored directly, so it is shared with the caller; getItemCount and
     * binding read it live.
     */
    private final ArrayList<GalleryImage> galleryImageList;

    public MediaGalleryAdapter(Context context, ArrayList<GalleryImage> galleryImageList) {
        this.context = context;
        this.galleryImageList = galleryImageList;
    }

    public ArrayList<GalleryImage> getGalleryImageList() {
        return galleryImageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params; the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gallery_strip_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // When a holder is recycled, Glide cancels any earlier load into the same ImageView, so a
        // reused row does not end up showing an older thumbnail.
        Glide.with(context)
                .load(galleryImageList.get(position).getThumb())
                .centerCrop()
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return galleryImageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, not on every bind.
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
