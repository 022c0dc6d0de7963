/*
 * Shows a swipeable gallery of the photo list passed as a fragment argument, opening at the passed
 * position, with floating-menu actions to share, save or close. PhotoAdapter inflates one page per
 * list entry and loads that entry's first image source with Glide, plus its name as a caption.
 * Sharing loads the current photo as a bitmap, writes it as JPEG to a fixed file in external
 * storage and opens a send chooser pointing at that file; saving queues the same source URL with
 * the system DownloadManager. onDestroy schedules deletion of the temporary share file.
 */
package br.com.ixnorio.primespotcity.Fragments;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Models.FacebookGraph.FacebookData;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

@EFragment(R.layout.fragment_photo)
public class PhotoFBFragment
        extends Fragment
{

    @FragmentArg
    Integer position;

    @ViewById
    FloatingActionsMenu fabMenu;

    @FragmentArg
    ArrayList<FacebookData> fotoList;

    @ViewById
    ViewPager pager;

    /**
     * One fixed path shared by every instance, so each share overwrites the image from the
     * previous one.
     */
    private static final String tempFilePath = Environment.getExternalStorageDirectory() + File.separator + "kk_photo.jpg";
    private static final int SHARE_REQUEST_CODE = 1990;

    @AfterViews
    public void init()
    {
        // Retaining the instance keeps this fragment object and its fields across recreation of
        // the hosting activity.
        setRetainInstance(true);
        pager.setAdapter( new PhotoAdapter() );
        // The Integer argument is unboxed here to select the opening page.
        pager.setCurrentItem(position);
    }

    public void errorOnShare()
    {
        Toast.makeText(getActivity(), "Não foi possível compartilhar a foto", Toast.LENGTH_SHORT).show();
    }

    @Click
    public void shareClicked()
    {
        // The pager's current page index selects the entry in fotoList, and images.get(0) takes
        // that entry's first image.
        final FacebookData selected = fotoList.get(pager.getCurrentItem());

        // Glide loads asynchronously, so fabMenu.collapse below runs before the file is written
        // and the chooser opens.
        Glide.with(this).load(selected.images.get(0).source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, final GlideAnimation anim) {
                if (bitmap == null) {
                    Log.e("Bitmap", "nulo");
                    errorOnShare();
                } else {
                    Log.e("Bitmap", bitmap.getHeight()+" height");

                    try
                    {
                        File outputFile = new File(tempFilePath);
                        FileOutputStream output = new FileOutputStream(outputFile);

                        // Re-encodes the bitmap as JPEG at quality 100, replacing any earlier file
                        // at the path.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

                        output.flush();
                        output.close();

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fab_menu_share_subject));
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body_footer));
                        // The file's Uri is sent as EXTRA_STREAM, so the receiving app reads the
                        // temporary file itself.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));

                        startActivityForResult(Intent.createChooser(share, getString(R.string.fab_menu_share_using)), SHARE_REQUEST_CODE);
                    }
                    catch ( IOException e1 )
                    {
                        // A write failure ends in the same toast as a null bitmap.
                        e1.printStackTrace();
                        errorOnShare();
                    }
                }
            }
        });
        fabMenu.collapse();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The temporary file is deleted when the pager closes, not when the chooser returns: the
        // chosen app may read it later.
        removeTemporaryPhoto();
    }

    /**
     * Runs on a background thread, three seconds after onDestroy.
     */
    @Background(delay = 3000)
    void removeTemporaryPhoto()
    {
        // If nothing was shared there is no file, and delete simply returns false, which is
        // ignored.
        File file = new File(tempFilePath);
        file.delete();
    }

    @Click
    public void saveClicked()
    {
        FacebookData selected = fotoList.get(pager.getCurrentItem());

        DownloadManager downloadmanager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Downloads from the original source URL, not the bitmap Glide loaded; the system service
        // performs the transfer and shows a notification when it completes.
        Uri uri = Uri.parse(selected.images.get(0).source);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Download");
        request.setDescription(getString(R.string.downloading_notification_text));
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadmanager.enqueue(request);
        fabMenu.collapse();
    }

    @Click
    public void closeClicked()
    {
        // Closes the whole hosting activity, not only this fragment.
        getActivity().finish();
    }

    public class PhotoAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public int getCount() {
            return fotoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent, then added to the container by hand below.
            View frameLayout = getActivity().getLayoutInflater().inflate(R.layout.item_foto_big, null);
            PhotoView photoView = (PhotoView)frameLayout.findViewById(R.id.photo_big);

            // DiskCacheStrategy.ALL keeps both the downloaded data and the resized result on disk,
            // so revisiting a page can reuse them.
            Glide.with(PhotoFBFragment.this)
                    .load(fotoList.get(position).images.get(0).source)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(photoView);

            TextView descricaoFoto = (TextView) frameLayout.findViewById(R.id.photo_big_descricao);
            // A null name shows an empty caption.
            descricaoFoto.setText(fotoList.get(position).name != null? fotoList.get(position).name : "");

            container.addView(frameLayout);
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }

}
