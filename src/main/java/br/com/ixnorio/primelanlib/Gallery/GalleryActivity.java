/*
 * Shows the gallery on its own screen. The activity receives the image list and start position as
 * intent extras and, once its views are bound, adds a PhotoFragment built from them to the main
 * container. Fonts are applied by wrapping the base context with Calligraphy, and both the close
 * button and the back key end the activity.
 */
package br.com.ixnorio.primelanlib.Gallery;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import br.com.ixnorio.primelanlib.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(resName = "activity_gallery")
public class GalleryActivity extends AppCompatActivity {

    @Extra
    ArrayList<GalleryImage> galleryImageList;
    @Extra Integer position;



    @AfterViews
    public void showPhoto() {

        PhotoFragment photoFragment = PhotoFragment_.builder()
                .galleryImageList(galleryImageList)
                .position(position)
                .build();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.main, photoFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Click(resName = "closeButton")
    public void closeButton() {
        Log.e("back","clicou");
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish after the default handling closes the activity with one press, even
        // though the photo fragment was added to the back stack.
        finish();
    }
}
