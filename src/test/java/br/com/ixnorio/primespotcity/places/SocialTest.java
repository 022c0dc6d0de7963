/*
 * Robolectric tests cover SocialActivity: its grid of feed photos, the two full-screen photo
 * pagers, and the network icons. One pager is the gallery activity that a grid tap starts; the
 * other is DialogActivity, started directly with the feed. Both pager tests end in
 * saveShareAndClose, which checks the download request, the share chooser and the close button on
 * whichever activity shows the photo. The icons test installs the NoFlickr shadow so that one
 * network link is empty.
 */
package br.com.ixnorio.primespotcity.places;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primespotcity.Activities.DialogActivity_;
import br.com.ixnorio.primespotcity.Activities.SocialActivity_;
import br.com.ixnorio.primespotcity.AppTests;
import br.com.ixnorio.primespotcity.Models.FacebookGraph.FacebookData;
import br.com.ixnorio.primespotcity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Social: the photo grid of the feed, the full-screen photos with share, save and close, the network icons. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private static Activity social() throws Exception {
        AppTests.server();
        Activity social = AppTests.start(SocialActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // The feed holds four photos, so a failure here means the feed did not load, before any
        // step that belongs to a single test.
        assertEquals("the feed's photos", 4, ((GridView) social.findViewById(R.id.gridView)).getAdapter().getCount());
        return social;
    }

    /** Saves, shares and closes the photo shown in the full-screen pager of this activity. */
    private static void saveShareAndClose(Activity photos, String file) throws Exception {
        DownloadManager downloads = (DownloadManager) photos.getSystemService(Context.DOWNLOAD_SERVICE);
        photos.findViewById(R.id.save).performClick();
        // Only the last download request is read, so requests enqueued earlier do not matter; its
        // URI must be the file of the shown photo.
        assertEquals(file, shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString());

        photos.findViewById(R.id.share).performClick();
        Intent chooser = null;
        for (int i = 0; i < 40 && chooser == null; i++) { // the photo loads before it is shared
            AppTests.settle();
            chooser = shadowOf(photos).getNextStartedActivity();
        }
        // If no activity has started after 40 settle rounds, the chooser counts as never opened.
        assertNotNull("the share chooser opens", chooser);
        // The chooser wraps the ACTION_SEND intent, which is read from its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The chooser is back before the chosen app reads the photo, which must still be there.
        shadowOf(photos).receiveResult(chooser, Activity.RESULT_OK, null);
        AppTests.settle();
        // The path of the stream URI is checked as a local file after the chooser's result has
        // been delivered.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        photos.findViewById(R.id.close).performClick();
        // Close finishes the activity rather than leaving it in the back stack.
        assertTrue(photos.isFinishing());
    }

    @Test
    public void aPhotoOfTheGridOpensTheGalleryWithShareSaveAndClose() throws Exception {
        Activity social = social();
        // Position 3 is the fourth and last photo of the grid.
        shadowOf((GridView) social.findViewById(R.id.gridView)).performItemClick(3);
        Activity gallery = AppTests.follow(social);
        // The gallery receives the whole feed as a list together with the tapped position, so
        // images index 3 is the tapped photo.
        List<GalleryImage> images = (List<GalleryImage>) gallery.getIntent().getSerializableExtra("galleryImageList");
        assertEquals(3, gallery.getIntent().getSerializableExtra("position"));
        assertTrue(images.get(0).getFile().endsWith("/files/img/social-por-do-sol.png"));
        // A photo without sizes shows its picture.
        assertTrue(images.get(3).getFile().endsWith("/files/img/social-paneleiras-thumb.png"));
        // The expected caption keeps a trailing newline.
        assertTrue(AppTests.texts(gallery).contains("Panelas de barro de Goiabeiras\n"));
        saveShareAndClose(gallery, images.get(3).getFile());
    }

    @Test
    public void thePhotoPagerOfDialogActivityWithShareSaveAndClose() throws Exception {
        Activity social = social();
        // The fallback of a tap on the grid, with the feed's photos.
        ArrayList<FacebookData> feed = ReflectionHelpers.getField(social, "list");
        Activity dialog = AppTests.start(DialogActivity_.intent(social).fotoList(feed).position(1).get());
        assertTrue(AppTests.texts(dialog).contains("Convento da Penha visto da Terceira Ponte"));
        // For DialogActivity the saved file must be the source of the first image of photo 1.
        saveShareAndClose(dialog, feed.get(1).images.get(0).source);
    }

    /** Resources in which the Flickr link is empty, as in a city without Flickr. */
    @Implements(Resources.class)
    public static class NoFlickr extends ShadowResources {
        /**
         * Robolectric injects the real Resources instance here so that getText can reach the
         * framework method.
         */
        @RealObject Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            // Only the Flickr string is replaced, with an empty text; every other id goes through
            // the reflector, because calling real.getText directly would come back into this
            // shadow.
            return id == R.string.social_flick ? "" : reflector(Real.class, real).getText(id);
        }

        @ForType(Resources.class)
        interface Real {
            /**
             * Direct makes the call bypass shadows and run the framework's own getText.
             */
            @Direct
            CharSequence getText(int id);
        }
    }

    @Test
    @Config(shadows = NoFlickr.class)
    public void theNetworkIconsOpenTheirLinksAndOneWithoutLinkIsHidden() throws Exception {
        Activity social = social();
        social.findViewById(R.id.twitter).performClick();
        Intent page = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The Twitter icon opens its link from the string resource, unchanged, with ACTION_VIEW.
        assertEquals(social.getString(R.string.social_twitter), page.getDataString());
        assertEquals(View.VISIBLE, social.findViewById(R.id.facebook).getVisibility());
        // With its link empty, the Flickr icon is GONE, while Facebook, whose link is untouched,
        // stays visible.
        assertEquals(View.GONE, social.findViewById(R.id.flickr).getVisibility());
    }
}
