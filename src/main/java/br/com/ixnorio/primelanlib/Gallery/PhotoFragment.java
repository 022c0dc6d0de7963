/*
 * Pages through gallery images in a ViewPager and offers share, download and close actions. init
 * sets a PhotoAdapter over galleryImageList and jumps to the position argument; the adapter
 * inflates one item view per page, loads its image with Glide and shows or hides the caption.
 * Sharing decodes the current image to a bitmap, writes it as a JPEG to one fixed path in external
 * storage and offers it through a chooser. Saving hands the image string to DownloadManager.
 * onDestroy schedules the temp file for deletion on a background thread.
 */
package br.com.ixnorio.primelanlib.Gallery;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FilenameUtils;

@EFragment(resName = "fragment_photo")
public class PhotoFragment extends Fragment {

    private static final int SHARE_REQUEST_CODE = 1990;
    /**
     * One fixed path: each share overwrites the previous temporary JPEG, and removeTemporaryPhoto
     * deletes this same file.
     */
    private static final String tempFilePath = Environment.getExternalStorageDirectory() + File.separator + "primespot_photo.jpg";

    @ViewById ViewPager pager;
    @ViewById FloatingActionsMenu fabMenu;
    @FragmentArg ArrayList<GalleryImage> galleryImageList;
    /**
     * Index of the page shown first; setCurrentItem unboxes it, so it must not be null.
     */
    @FragmentArg Integer position;

    @AfterViews
    public void init() {
        // Keeps this fragment instance across configuration changes, so the list and position
        // fields survive rotation.
        setRetainInstance(true);
        pager.setAdapter(new PhotoAdapter());
        pager.setCurrentItem(position);
    }

    public void errorOnShare() {
        Toast.makeText(getActivity(),"Não foi possível compartilhar a foto",Toast.LENGTH_SHORT).show();
    }

    @Click
    public void shareClicked() {
        // The page on screen picks the image, indexing galleryImageList directly because the
        // adapter has one page per list entry.
        GalleryImage selected = galleryImageList.get(pager.getCurrentItem());
        // Glide decodes the file or URL to a Bitmap asynchronously, and onResourceReady runs later
        // with the result.
        Glide.with(this).load(selected.getFile()).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                if(bitmap == null){
                    Log.e("Bitmap","nulo");
                    errorOnShare();
                } else {
                    Log.e("Bitmap",bitmap.getHeight() + " height");
                    try {
                        File outputFile = new File(tempFilePath);
                        FileOutputStream output = new FileOutputStream(outputFile);
                        // JPEG at quality 90; flush and close must finish before the chooser
                        // opens, or the receiving app could read a partial file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                        output.flush();
                        output.close();

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fab_menu_share_subject));
                        // The app name is passed as the format argument of share_body_footer.
                        share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_body_footer), getString(R.string.app_name)));
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                        // The temp file stays until onDestroy: the chosen app may read it after the
                        // chooser returns.
                        startActivityForResult(Intent.createChooser(share, getString(R.string.fab_menu_share_using)), SHARE_REQUEST_CODE);
                    } catch (IOException e) {
                        // A failed write or close shows the same toast as a null bitmap.
                        e.printStackTrace();
                        errorOnShare();
                    }
                }
            }
        });
        // Runs right away, before Glide has delivered the bitmap.
        fabMenu.collapse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The temp file is removed when the gallery closes, whether sharing completed or was
        // cancelled.
        removeTemporaryPhoto();
    }

    /**
     * Runs 3000 ms after onDestroy asks for it.
     */
    @Background(delay = 3000)
    void removeTemporaryPhoto() {
        // Deleting a missing file just returns false, which is ignored, so this also runs without
        // effect when nothing was shared.
        File file = new File(tempFilePath);
        file.delete();
    }

    @Click
    public void saveClicked() {
        // The image string is parsed as the download URI, so it must be a URI DownloadManager
        // accepts, such as http or https.
        GalleryImage selected = galleryImageList.get(pager.getCurrentItem());

        DownloadManager downloadmanager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(selected.getFile());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Download do "+getString(R.string.app_name));
        request.setDescription(getString(R.string.downloading_notification_text));
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        // The saved name is the part after the last separator, e.g. a/b/foto1.jpg is saved as
        // foto1.jpg in Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FilenameUtils.getName(selected.getFile()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadmanager.enqueue(request);

        fabMenu.collapse();
    }

    @Click
    public void closeClicked() {
        // Closes the whole activity, not only this fragment.
        getActivity().finish();
    }

    /**
     * Each page object is the inflated item layout itself, which is why isViewFromObject compares
     * by identity.
     */
    public class PhotoAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return galleryImageList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Inflated with no parent; the layout is added to the container at index 0 once its
            // content is bound.
            LinearLayout layoutFoto = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_photo, null);
            Log.d("FOTOFILE", galleryImageList.get(position).getFile());
            ImageView photoView = (ImageView) layoutFoto.findViewById(R.id.photo);
            // Glide caches both the source and the transformed image on disk and shows ic_fotos if
            // loading fails; the listener only logs.
            Glide.with(PhotoFragment.this).load(galleryImageList.get(position).getFile()).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new LoggingListener<String, GlideDrawable>())
                    .error(R.drawable.ic_fotos)
                    .into(photoView);


            TextView textView = (TextView) layoutFoto.findViewById(R.id.descricao);
            LinearLayout gradient = (LinearLayout) layoutFoto.findViewById(R.id.gradient);
            // The caption gets a trailing newline. The gradient is hidden when captions are off or
            // the caption is empty; an empty caption still sets a lone newline as its text.
            if(galleryImageList.get(position).shouldShowDescricao()){
                textView.setText(galleryImageList.get(position).getDescricao()+"\n");
                if(galleryImageList.get(position).getDescricao().isEmpty())
                gradient.setVisibility(View.GONE);
            } else {
                gradient.setVisibility(View.GONE);
            }

            container.addView(layoutFoto, 0);

            ViewCompat.setTransitionName(photoView, "photo");
            return layoutFoto;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the layout that instantiateItem returned for this page.
            container.removeView((LinearLayout) object);
        }

        /**
         * Logs Glide results; returning false from both callbacks lets Glide go on normally,
         * setting the image or the error drawable on the target.
         */
        public class LoggingListener<T, R> implements RequestListener<T, R> {

            public LoggingListener() {
            }
            @Override
            public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
                Log.d("GLIDE", String.format(Locale.ROOT,
                                "onException(%s, %s, %s, %s)",
                                e, model, target, isFirstResource),
                        e);
                return false;
            }
            @Override
            public boolean onResourceReady(R resource, T model, Target<R> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                Log.d("GLIDE",String.format(
                        Locale.ROOT,
                        "onResourceReady(%s, %s, %s, %s, %s)",
                        resource, model, target, isFromMemoryCache, isFirstResource));
                return false;
            }
        }
    }
}
