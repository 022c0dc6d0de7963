package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.ixnorio.primespotcity.Fragments.List.ListFragment;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the details of one item. The fragment is chosen by ListFragment.getFragmentInstance from
 * the content type, and it sets up its own toolbar.
 */
@EActivity(R.layout.activity_details)
public class DetailsActivity extends AppCompatActivity {

    @Extra
    ListItem item;

    @Extra
    ContentType contentType;

    @AfterViews
    void init() {
        // After a recreation the fragment manager already restored the fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
            return;
        }

        Fragment fragment = contentType != null ? ListFragment.getFragmentInstance(contentType, item) : null;
        // Types without a details screen (e.g. GABINETE) give no fragment: nothing to show.
        if (fragment == null) {
            finish();
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        finish();
    }
}
