/*
 * Subclass of DetailsProjetoFragment that supplies its lifecycle wiring. onCreate reads the
 * show_etapas_obras flag, the primary color and the "projeto" argument, and onCreateView keeps the
 * root view. onViewCreated then fires the notifier, so onViewChanged binds the views, hooks the
 * tab and seek listeners and calls setToolbar. UI audio updates are posted to the main thread, and
 * audio setup and the periodic update run on a background executor. builder() fills the Bundle
 * that injectFragmentArguments_ reads back.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsProjetoFragment_
    extends DetailsProjetoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key used by both the builder's projeto setter and injectFragmentArguments_.
     */
    public final static String PROJETO_ARG = "projeto";
    /**
     * Root view searched by internalFindViewById. It is null outside the created-view span, so
     * lookups then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier around init_ makes the registration in init_ attach
        // this fragment to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is used only when the superclass supplies no view. attachToRoot is false
        // because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details_projeto, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and every bound view, including the pager and tabs, so a fragment that
        // outlives its view does not hold the old tree. onViewChanged binds them again.
        contentView_ = null;
        audioBox = null;
        timePlayed = null;
        timeTotal = null;
        seekBar = null;
        toggleButton = null;
        toolbar = null;
        image = null;
        scrollview = null;
        viewPager = null;
        abas = null;
        abaResumo = null;
        abaEtapas = null;
        abaFotos = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved before super.onCreate and before any view exists, so getCount, the tab removal
        // and abaFotosClicked all read the final value.
        showEtapasObras = resources_.getBoolean(R.bool.show_etapas_obras);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated and triggers onViewChanged below, which binds
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Chain projeto(...) and then build(), so the argument is in place before the fragment is
     * used.
     */
    public static DetailsProjetoFragment_ .FragmentBuilder_ builder() {
        return new DetailsProjetoFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        audioBox = ((LinearLayout) hasViews.internalFindViewById(R.id.audio_box));
        timePlayed = ((TextView) hasViews.internalFindViewById(R.id.time_played));
        timeTotal = ((TextView) hasViews.internalFindViewById(R.id.time_total));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        toggleButton = ((ImageButton) hasViews.internalFindViewById(R.id.toggle_button));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        image = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.image));
        scrollview = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollview));
        // The pager and tab lookups return null if an id is absent, and the listener blocks below
        // check for that.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        abas = ((LinearLayout) hasViews.internalFindViewById(R.id.abas));
        abaResumo = ((LinearLayout) hasViews.internalFindViewById(R.id.abaResumo));
        abaEtapas = ((LinearLayout) hasViews.internalFindViewById(R.id.abaEtapas));
        abaFotos = ((LinearLayout) hasViews.internalFindViewById(R.id.abaFotos));
        if (toggleButton!= null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsProjetoFragment_.this.toggleButtonClicked();
                }

            }
            );
        }
        // The three tabs map to their own handlers, which choose the pager position from
        // showEtapasObras.
        if (abaResumo!= null) {
            abaResumo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsProjetoFragment_.this.abaResumoClicked();
                }

            }
            );
        }
        if (abaEtapas!= null) {
            abaEtapas.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsProjetoFragment_.this.abaEtapasClicked();
                }

            }
            );
        }
        if (abaFotos!= null) {
            abaFotos.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsProjetoFragment_.this.abaFotosClicked();
                }

            }
            );
        }
        if (seekBar!= null) {
            // Only progress changes are forwarded; touch start and stop are ignored, and fromUser
            // tells drags from programmatic changes.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DetailsProjetoFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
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
        // Called last, so the toolbar field is already bound.
        setToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no "projeto" key, projeto stays null for a fresh instance.
        if (args_!= null) {
            if (args_.containsKey(PROJETO_ARG)) {
                projeto = ((ItemProjeto) args_.getSerializable(PROJETO_ARG));
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        // Posts the superclass update to the main thread. The getActivity check skips it if the
        // fragment is detached by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    DetailsProjetoFragment_.super.updateAudioPlayer(currentTime, totalTime);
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
                DetailsProjetoFragment_.super.setupAudio();
            }

        }
        , 0);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // Runs the superclass initializeAudio on a background thread. A Throwable goes to the
        // default uncaught exception handler instead of stopping inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsProjetoFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // Queues one superclass update about 1000 ms after each call, under the id "updateAudio"
        // that groups these tasks in BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", 1000, "") {


            @Override
            public void execute() {
                try {
                    DetailsProjetoFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build() returns the concrete subclass carrying the collected args, so the fragment gets the
     * wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DetailsProjetoFragment_ .FragmentBuilder_, DetailsProjetoFragment>
    {


        @Override
        public DetailsProjetoFragment build() {
            DetailsProjetoFragment_ fragment_ = new DetailsProjetoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DetailsProjetoFragment_ .FragmentBuilder_ projeto(ItemProjeto projeto) {
            // The item goes in as Serializable, so it and the objects it refers to must serialize
            // for the Bundle to be saved.
            args.putSerializable(PROJETO_ARG, projeto);
            return this;
        }

    }

}
