/*
 * Shows one photo viewer fragment for a list of FacebookGraph photos, opening at the given
 * position. Both values arrive as extras and are passed straight to the PhotoFBFragment builder,
 * and the fragment is added to the main container through the framework FragmentManager with a
 * back-stack entry.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.ixnorio.primespotcity.Fragments.PhotoFBFragment;
import br.com.ixnorio.primespotcity.Fragments.PhotoFBFragment_;
import br.com.ixnorio.primespotcity.Models.FacebookGraph;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_dialog)
public class DialogActivity extends AppCompatActivity {

    @Extra
    Integer position;

    @Extra
    ArrayList<FacebookGraph.FacebookData> fotoList;

    @AfterViews
    public void showPhoto() {
        PhotoFBFragment photoFragment = PhotoFBFragment_.builder()
                .fotoList(fotoList)
                .position(position)
                .build();

        // Uses the framework android.app fragment manager, not the support one ContentActivity
        // uses.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.main, photoFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

}
