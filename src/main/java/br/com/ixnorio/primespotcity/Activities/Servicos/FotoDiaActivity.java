/*
 * Shows a single image from a URL given as an extra, with a credit line under a fixed "Imagem do
 * Dia" label. Once the views are bound, init sets up the toolbar, whose up arrow closes the
 * screen, then loads the image with Glide and fills in the credit text.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_foto_dia)
public class FotoDiaActivity extends AppCompatActivity {

    @Extra
    String imageUrl, imageCredit;

    @ViewById
    Toolbar toolbar;

    @ViewById
    ImageView image;

    @ViewById
    TextView credit, link;

    @AfterViews
    void init() {
        initToolbar();
        setInfo();
    }

    @UiThread
    void setInfo() {
        // Glide fetches imageUrl in the background, decodes it as a bitmap and puts it into the
        // ImageView, tied to this activity's lifecycle.
        Glide
                .with(this)
                .load(imageUrl)
                .asBitmap()
                .into(image);
        // If imageCredit was not supplied, string concatenation shows the text "null" after the
        // label.
        credit.setText("Imagem do Dia\n" + imageCredit);
        // LinkMovementMethod lets links in the link view's text respond to taps.
        link.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @UiThread
    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Imagem do Dia");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
