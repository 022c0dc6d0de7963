/*
 * Shows a PDF stored in the app's assets. The assetName extra names the file and the titulo extra
 * gives the toolbar title. Once views are bound, init sets up the toolbar and starts loading. The
 * progress bar stays visible until the viewer reports that loading has completed.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import br.com.ixnorio.primespotcity.R;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pdf)
public class PDFActivity extends AppCompatActivity{
    @ViewById
    Toolbar toolbar;
    /**
     * Both values are read from the launching intent's extras. assetName must match a file under
     * assets for the viewer to load it.
     */
    @Extra
    String titulo, assetName;
    @ViewById
    PDFView pdfView;
    @ViewById
    ProgressBar progress;

    @AfterViews
    void init(){
        initToolbar();
        // Loading happens through the viewer's builder. load() must come last, after the listener
        // is attached.
        pdfView.fromAsset(assetName)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // The page count passed in is ignored. Completion only hides the spinner.
                        progress.setVisibility(View.GONE);
                    }
                })
                .load();
    }

    void initToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);
        // Forces the title text to white whatever the theme colour is.
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow closes this screen instead of navigating to a parent activity.
                finish();
            }
        });
    }
}
