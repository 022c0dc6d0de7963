/*
 * A fragment subclass that fills in DetailsTurismoFragment's injected state and wires its views,
 * arguments and threads. During onCreate, init_ loads resources, the item argument, the error
 * handler and API object, then registers this fragment with its own view-change notifier. After
 * the layout is created, onViewCreated fires that notifier so onViewChanged binds every view
 * field, attaches the click and seek listeners and calls setToolbar. The parent's UI methods are
 * re-posted to the main thread, and the audio and location methods run on background threads.
 * Views are released again in onDestroyView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.VitoriaApi_;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTurismo;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsTurismoFragment_
    extends DetailsTurismoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the serialized ItemTurismo; the builder writes it and
     * injectFragmentArguments_ reads it.
     */
    public final static String ITEM_ARG = "item";
    /**
     * Root view from onCreateView; view lookups go through it, and it is null before creation and
     * after onDestroyView.
     */
    private View contentView_;
    /**
     * Holds this fragment as a listener, so notifyViewChanged in onViewCreated reaches
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registerOnViewChangedListener call inside
        // init_ lands in onViewChangedNotifier_; the previous notifier is restored once onCreate
        // finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the resources, item, errorHandler and vitoriaApi are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet or it was destroyed, so the null checks in
        // onViewChanged skip wiring; the cast to T is unchecked.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout is inflated only when the parent returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_details_turismo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the destroyed hierarchy be released; onViewChanged
        // rebinds them if a new view is created.
        contentView_ = null;
        audioBox = null;
        timePlayed = null;
        timeTotal = null;
        seekBar = null;
        toggleButton = null;
        toolbar = null;
        image = null;
        scrollview = null;
        titulo = null;
        texto = null;
        progress = null;
        buttonsMore = null;
        map = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds because init_ is only called from
        // onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        staticMapUrl = resources_.getString(R.string.static_map_url);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        injectFragmentArguments_();
        errorHandler = MyErrorHandler_.getInstance_(getActivity());
        vitoriaApi = new VitoriaApi_(getActivity());
        // Called last, after every injected field and the item argument are in place.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which is the only listener init_ registered.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DetailsTurismoFragment_.FragmentBuilder_ builder() {
        return new DetailsTurismoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is missing from the current layout; the listener
        // blocks below check for that.
        audioBox = ((LinearLayout) hasViews.internalFindViewById(R.id.audio_box));
        timePlayed = ((TextView) hasViews.internalFindViewById(R.id.time_played));
        timeTotal = ((TextView) hasViews.internalFindViewById(R.id.time_total));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        toggleButton = ((ImageButton) hasViews.internalFindViewById(R.id.toggle_button));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        image = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.image));
        scrollview = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollview));
        titulo = ((TextView) hasViews.internalFindViewById(R.id.titulo));
        texto = ((TextView) hasViews.internalFindViewById(R.id.texto));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        buttonsMore = ((LinearLayout) hasViews.internalFindViewById(R.id.buttons_more));
        map = ((ImageView) hasViews.internalFindViewById(R.id.map));
        // Only needed to attach its click handler, so it is kept as a local rather than a field.
        View view_more_info = hasViews.internalFindViewById(R.id.more_info);
        if (toggleButton!= null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsTurismoFragment_.this.toggleButtonClicked();
                }

            }
            );
        }
        if (view_more_info!= null) {
            view_more_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsTurismoFragment_.this.moreInfoClicked();
                }

            }
            );
        }
        if (map!= null) {
            map.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsTurismoFragment_.this.mapClicked();
                }

            }
            );
        }
        if (seekBar!= null) {
            // Only progress changes are forwarded; starting and stopping a touch do nothing.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DetailsTurismoFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
                }

            }
            );
        }
        // Runs after every view field is bound, so setToolbar can use toolbar and the other views.
        setToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no item key, item keeps whatever value it already had.
        if (args_!= null) {
            if (args_.containsKey(ITEM_ARG)) {
                item = ((ItemTurismo) args_.getSerializable(ITEM_ARG));
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        // Posts the parent's update to the main thread with no delay; the getActivity() check
        // skips it once the fragment is detached.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    DetailsTurismoFragment_.super.updateAudioPlayer(currentTime, totalTime);
                }
            }

        }, 0);
    }

    @Override
    public void setupAudio() {
        // Like the other UI methods below, this posts the parent's version to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsTurismoFragment_.super.setupAudio();
            }

        }, 0);
    }

    @Override
    void showMapa() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsTurismoFragment_.super.showMapa();
            }

        }, 0);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsTurismoFragment_.super.showProgress();
            }

        }, 0);
    }

    @Override
    void doneProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsTurismoFragment_.super.doneProgress();
            }

        }, 0);
    }

    @Override
    void showMore() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsTurismoFragment_.super.showMore();
            }

        }, 0);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // Runs the parent's initializeAudio on a background thread; any Throwable goes to the
        // default uncaught-exception handler instead of vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsTurismoFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // Queued under the id updateAudio with a delay of 1000 ms, so the parent's method runs on
        // a background thread about one second after each call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", 1000, "") {


            @Override
            public void execute() {
                try {
                    DetailsTurismoFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getLocalizacao() {
        // Runs the parent's location lookup off the main thread, with the same error forwarding as
        // the audio tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsTurismoFragment_.super.getLocalizacao();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Chain builder().item(x).build() to get a fragment whose arguments already carry the item for
     * injectFragmentArguments_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DetailsTurismoFragment_.FragmentBuilder_, DetailsTurismoFragment>
    {


        @Override
        public DetailsTurismoFragment build() {
            // The built object is always the wiring subclass, even though the declared return type
            // is the parent.
            DetailsTurismoFragment_ fragment_ = new DetailsTurismoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DetailsTurismoFragment_.FragmentBuilder_ item(ItemTurismo item) {
            // Stored as Serializable under ITEM_ARG, which is the key injectFragmentArguments_
            // reads back.
            args.putSerializable(DetailsTurismoFragment_.ITEM_ARG, item);
            return this;
        }

    }

}
