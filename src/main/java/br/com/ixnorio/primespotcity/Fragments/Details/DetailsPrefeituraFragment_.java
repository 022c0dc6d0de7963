/*
 * Subclass of DetailsPrefeituraFragment that supplies its lifecycle wiring. onCreate reads
 * resources and the "prefeitura" argument into inherited fields, and onCreateView keeps the root
 * view. onViewCreated then fires the notifier, so onViewChanged binds the views, attaches the
 * click and seek listeners and calls setToolbar. UI audio updates are posted to the main thread,
 * while audio setup and the periodic update run on a background executor before reaching the
 * superclass code. Instances come from builder(), which fills the argument Bundle that
 * injectFragmentArguments_ later reads back.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.ListItem.ItemPrefeitura;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsPrefeituraFragment_
    extends DetailsPrefeituraFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key used by both the builder's prefeitura setter and injectFragmentArguments_, so the
     * value stored and the value read always match.
     */
    public final static String PREFEITURA_ARG = "prefeitura";
    /**
     * Root view returned by onCreateView. internalFindViewById searches only inside it, and
     * onDestroyView clears it, so lookups made after that return null.
     */
    private View contentView_;
    /**
     * Notifier for this instance. onCreate installs it as the current notifier so that the
     * registerOnViewChangedListener call in init_ attaches this fragment to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so the registration lands on this instance's notifier. The
        // previous notifier is put back afterwards so registrations made elsewhere go to their own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so the resource fields and the prefeitura argument are
        // already set when the superclass's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no root, so every binding in
        // onViewChanged gets null and the matching listener blocks are skipped.
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view, and the layout is inflated here only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details_prefeitura, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets a fragment that outlives its view stop holding the
        // old view tree. The next onViewChanged binds them again.
        contentView_ = null;
        audioBox = null;
        timePlayed = null;
        timeTotal = null;
        seekBar = null;
        toggleButton = null;
        toolbar = null;
        image = null;
        scrollview = null;
        nome = null;
        cargo = null;
        text = null;
        site = null;
        telefone = null;
        email = null;
        twitter = null;
        facebook = null;
        contato = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is used directly, so the fragment must be attached when onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        twitterUserUrl = resources_.getString(R.string.twitter_user_url);
        facebookUserUrl = resources_.getString(R.string.facebook_user_url);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass's onViewCreated, which runs onViewChanged below and binds
        // every view field.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Chain prefeitura(...) and then build(), so the argument Bundle is attached before the
     * fragment is used.
     */
    public static DetailsPrefeituraFragment_ .FragmentBuilder_ builder() {
        return new DetailsPrefeituraFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is not in the inflated layout, which is why each
        // listener block below checks its view first.
        audioBox = ((LinearLayout) hasViews.internalFindViewById(R.id.audio_box));
        timePlayed = ((TextView) hasViews.internalFindViewById(R.id.time_played));
        timeTotal = ((TextView) hasViews.internalFindViewById(R.id.time_total));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        toggleButton = ((ImageButton) hasViews.internalFindViewById(R.id.toggle_button));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        image = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.image));
        scrollview = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollview));
        nome = ((TextView) hasViews.internalFindViewById(R.id.nome));
        cargo = ((TextView) hasViews.internalFindViewById(R.id.cargo));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        site = ((TextView) hasViews.internalFindViewById(R.id.site));
        telefone = ((TextView) hasViews.internalFindViewById(R.id.telefone));
        email = ((TextView) hasViews.internalFindViewById(R.id.email));
        twitter = ((TextView) hasViews.internalFindViewById(R.id.twitter));
        facebook = ((TextView) hasViews.internalFindViewById(R.id.facebook));
        // contato has no cast; the generic return type is inferred from the field's declared type.
        contato = hasViews.internalFindViewById(R.id.contato);
        if (toggleButton!= null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsPrefeituraFragment_.this.toggleButtonClicked();
                }

            }
            );
        }
        // twitter, facebook and site all call linkClicked with the tapped view, so a single
        // handler serves all three links.
        if (twitter!= null) {
            twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsPrefeituraFragment_.this.linkClicked(view);
                }

            }
            );
        }
        if (facebook!= null) {
            facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsPrefeituraFragment_.this.linkClicked(view);
                }

            }
            );
        }
        if (site!= null) {
            site.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsPrefeituraFragment_.this.linkClicked(view);
                }

            }
            );
        }
        // email and telefone each get their own handler, which also receives the tapped view.
        if (email!= null) {
            email.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsPrefeituraFragment_.this.emailClicked(view);
                }

            }
            );
        }
        if (telefone!= null) {
            telefone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsPrefeituraFragment_.this.telefoneClicked(view);
                }

            }
            );
        }
        if (seekBar!= null) {
            // Only progress changes are forwarded, and touch start and stop are ignored.
            // onProgressChangeOnSeekBar therefore sees both drags and programmatic changes, and
            // fromUser tells them apart.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DetailsPrefeituraFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

            }
            );
        }
        // Called last, so the toolbar field is already bound when setToolbar runs.
        setToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no "prefeitura" key, the field is left unchanged, which is null
        // for a fresh instance.
        if (args_!= null) {
            if (args_.containsKey(PREFEITURA_ARG)) {
                prefeitura = ((ItemPrefeitura) args_.getSerializable(PREFEITURA_ARG));
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        // Posts the superclass update to the main thread with no delay. The getActivity check
        // drops the update if the fragment has been detached before it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    DetailsPrefeituraFragment_.super.updateAudioPlayer(currentTime, totalTime);
                }
            }

        }
        , 0);
    }

    @Override
    public void setupAudio() {
        // Runs the superclass setupAudio on the main thread, so it can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsPrefeituraFragment_.super.setupAudio();
            }

        }
        , 0);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // Runs the superclass initializeAudio off the main thread, with no delay and no serial
        // key. Any Throwable is passed to the default uncaught exception handler, so it surfaces
        // as it would on an ordinary thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsPrefeituraFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // Each call queues one superclass update about 1000 ms later under the id "updateAudio".
        // The id names these tasks for BackgroundExecutor, so pending ones can be handled as a
        // group.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", 1000, "") {


            @Override
            public void execute() {
                try {
                    DetailsPrefeituraFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle. build() creates the concrete subclass, so
     * the returned fragment has all the wiring above even though the declared type is the parent.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DetailsPrefeituraFragment_ .FragmentBuilder_, DetailsPrefeituraFragment>
    {


        @Override
        public DetailsPrefeituraFragment build() {
            DetailsPrefeituraFragment_ fragment_ = new DetailsPrefeituraFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DetailsPrefeituraFragment_ .FragmentBuilder_ prefeitura(ItemPrefeitura prefeitura) {
            // Stored as Serializable, so the item and the objects it refers to must be
            // serializable for the Bundle to be saved.
            args.putSerializable(PREFEITURA_ARG, prefeitura);
            return this;
        }

    }

}
