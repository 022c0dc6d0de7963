/*
 * Shows one Campanha passed in as an intent extra, choosing the display by its type. Type 1
 * renders the content as HTML in the WebView with JavaScript on. Type 3 loads the content into the
 * ImageView through Glide. Type 2 shows the message and hands the content, parsed as a URI, to a
 * MusicFragment placed in R.id.fragment. For each of these three types the unused views are
 * hidden. The toolbar then becomes the action bar, titled with the campaign name.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.BeaconNew.Campanha;
import br.com.ixnorio.primespotcity.Fragments.MusicFragment;
import br.com.ixnorio.primespotcity.Fragments.MusicFragment_;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_beacon)
public class BeaconDetailsActivity extends AppCompatActivity {

    @ViewById
    ImageView imagem;

    @ViewById
    TextView textSound;

    @ViewById
    WebView webView;

    @ViewById
    Toolbar toolbar;

    @Extra
    Campanha campanha;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // Gson writes a null campanha as "null", so this log line is safe before the null check.
        Log.d("Beacon", "init: " + new Gson().toJson(campanha));
        if (campanha != null) {
            // A type other than 1, 2 or 3 hides nothing and loads nothing, leaving the image, text
            // and web views in their layout state.
            if (campanha.getType() == 1) {
                imagem.setVisibility(View.GONE);
                textSound.setVisibility(View.GONE);

                webView.getSettings().setJavaScriptEnabled(true);
                // With a null base URL the HTML has no origin, so relative links and resources in
                // the content cannot resolve against a server.
                webView.loadDataWithBaseURL(null, campanha.getContent(), "text/html", "UTF-8", null);
            } else if (campanha.getType() == 3) {
                webView.setVisibility(View.GONE);
                textSound.setVisibility(View.GONE);

                Glide.with(this).load(campanha.getContent()).into(imagem);
            } else if (campanha.getType() == 2) {
                imagem.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                textSound.setText(campanha.getMessage());
                MusicFragment fragment = MusicFragment_.builder().musica(Uri.parse(campanha.getContent())).build();
                // The transaction is added to the back stack, so the first back press pops this
                // fragment rather than leaving the screen.
                getFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
            }
        }

        setSupportActionBar(toolbar);
        if (campanha != null) {
            // Set after setSupportActionBar so the title lands on the toolbar.
            setTitle(campanha.getName());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When super only pops the music fragment off the back stack, the activity would stay
        // open; finish closes it on that same single press.
        finish();
    }
}
