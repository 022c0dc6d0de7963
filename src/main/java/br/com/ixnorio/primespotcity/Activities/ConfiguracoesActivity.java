/*
 * Shows the app's settings screen built from the configuracoes preference XML and wires three
 * entries to actions: avaliar starts a rating dialog chain, ajuda opens the tutorial and sobre
 * opens the about screen. The rating chain runs rateAppClicked, then clickedOnLike or
 * clickedOnDontLike depending on the answer, and each of those opens a second dialog whose
 * positive button calls into IxnorioUtils. A resource flag decides whether the video_home entry
 * stays on the screen, and the toolbar's up arrow closes the activity.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.MenuItem;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.R;

public class ConfiguracoesActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before any findPreference call below, and each key looked
        // up here has to exist in this XML, since every result is dereferenced without a null
        // check.
        addPreferencesFromResource(R.xml.configuracoes);

        findPreference("avaliar").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                rateAppClicked();
                return true;
            }
        });

        findPreference("ajuda").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyTutorialActivity_.intent(ConfiguracoesActivity.this).start();
                return true;
            }
        });

        findPreference("sobre").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SobreActivity_.intent(ConfiguracoesActivity.this).start();
                return true;
            }
        });

        // When the build's main_fragment_has_video flag is false, the video_home entry is taken
        // off the screen entirely rather than only shown disabled.
        if(!getResources().getBoolean(R.bool.main_fragment_has_video)) {
            findPreference("video_home").setEnabled(false);
            getPreferenceScreen().removePreference(findPreference("video_home"));
        }

        initToolbar();

    }

    void initToolbar() {
        setTitle("Configurações");
        // Clicks on this up arrow arrive in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("Configuracoes", "onOptionsItemSelected: " + item.getItemId());
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item falls through to the parent's handling.
        return super.onOptionsItemSelected(item);

    }

    /**
     * First step of the rating flow: it asks whether the user liked the app, and each answer only
     * opens the matching follow-up dialog.
     */
    public void rateAppClicked() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rate_app_action))
                .setMessage(getString(R.string.liked_app_question))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clickedOnLike();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clickedOnDontLike();
                    }
                })
                .show();
    }

    /**
     * Reached on a yes in rateAppClicked; confirming hands this app's own package name to
     * IxnorioUtils.playIntent, while cancel just closes the dialog.
     */
    public void clickedOnLike() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rate_app_action))
                .setMessage(getString(R.string.liked_app_true))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        IxnorioUtils.playIntent(ConfiguracoesActivity.this, getPackageName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .show();
    }

    /**
     * Reached on a no in rateAppClicked; confirming calls IxnorioUtils.emailIntent with the
     * app_mail address and a subject built from app_name, so an app_name of X gives the subject
     * 'Opinião sobre o aplicativo X'.
     */
    public void clickedOnDontLike() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rate_app_action))
                .setMessage(getString(R.string.liked_app_false))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        IxnorioUtils.emailIntent(ConfiguracoesActivity.this, getString(R.string.app_mail), "Opinião sobre o aplicativo " + getString(R.string.app_name));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

}
