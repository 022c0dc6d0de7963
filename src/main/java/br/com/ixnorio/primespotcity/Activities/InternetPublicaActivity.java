/*
 * Displays the gallery layout; its one piece of behavior wraps the base context with Calligraphy
 * so views inflated from that context pick up the fonts that library injects.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_gallery)
public class InternetPublicaActivity extends AppCompatActivity {


    @AfterViews
    public void init(){


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
