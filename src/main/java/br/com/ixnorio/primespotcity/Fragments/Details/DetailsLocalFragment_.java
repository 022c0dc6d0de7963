/*
 * Concrete subclass that carries out DetailsLocalFragment's annotations at runtime. onCreate reads
 * the string, the color and the fragment argument, onCreateView inflates the layout, and
 * onViewCreated binds views and click and seek bar listeners and then runs setToolbar, which leads
 * to init. The base-class audio methods are rerouted: setup and display updates run on the UI
 * thread, while player creation and the one-second tick run on BackgroundExecutor. The nested
 * builder creates the fragment with its ItemLocal argument.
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
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.ListItem.ItemLocal;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsLocalFragment_ extends DetailsLocalFragment
        implements HasViews, OnViewChangedListener {

    public static final String LOCAL_ARG = "local";
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed only while init_ runs, so the registration
        // inside init_ lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so every lookup in
        // onViewChanged then gives null and every listener block is skipped.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The inherited onCreateView returns no view, so the layout is inflated here with
        // attachToRoot false, and the FragmentManager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details_local, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every view reference lets the fragment outlive its view without holding on to
        // it. onViewChanged binds them again when a new view is created.
        contentView_ = null;
        audioBox = null;
        timePlayed = null;
        timeTotal = null;
        seekBar = null;
        toggleButton = null;
        toolbar = null;
        image = null;
        scrollview = null;
        map = null;
        telefone = null;
        endereco = null;
        gallery_fragment_root = null;
        map_root = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity. It runs from onCreate before super.onCreate, so
        // staticMapUrl, primaryColor and local are set before any view exists.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        staticMapUrl = resources_.getString(R.string.static_map_url);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view hierarchy exists; that binds the views and then calls
        // setToolbar, and through it init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        audioBox = (LinearLayout) hasViews.internalFindViewById(R.id.audio_box);
        timePlayed = (TextView) hasViews.internalFindViewById(R.id.time_played);
        timeTotal = (TextView) hasViews.internalFindViewById(R.id.time_total);
        seekBar = (SeekBar) hasViews.internalFindViewById(R.id.seekBar);
        toggleButton = (ImageButton) hasViews.internalFindViewById(R.id.toggle_button);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        image = (SimpleDraweeView) hasViews.internalFindViewById(R.id.image);
        scrollview = (ObservableScrollView) hasViews.internalFindViewById(R.id.scrollview);
        map = (ImageView) hasViews.internalFindViewById(R.id.map);
        telefone = (TextView) hasViews.internalFindViewById(R.id.telefone);
        endereco = (TextView) hasViews.internalFindViewById(R.id.endereco);
        gallery_fragment_root = (LinearLayout) hasViews.internalFindViewById(R.id.gallery_fragment_root);
        map_root = (LinearLayout) hasViews.internalFindViewById(R.id.map_root);
        // Each listener is attached only when its view exists in the inflated layout, so a layout
        // without audio controls gets no audio callbacks.
        View view_toggle_button = hasViews.internalFindViewById(R.id.toggle_button);
        if (view_toggle_button != null) {
            view_toggle_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsLocalFragment_.this.toggleButtonClicked();
                }
            });
        }
        View view_map = hasViews.internalFindViewById(R.id.map);
        if (view_map != null) {
            view_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsLocalFragment_.this.mapClicked();
                }
            });
        }
        View view_telefone = hasViews.internalFindViewById(R.id.telefone);
        if (view_telefone != null) {
            view_telefone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsLocalFragment_.this.telefoneClicked();
                }
            });
        }
        View view_seekBar = hasViews.internalFindViewById(R.id.seekBar);
        if (view_seekBar != null) {
            ((SeekBar) view_seekBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DetailsLocalFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Runs last because setToolbar, and the init it triggers, use the views bound above.
        setToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // local is assigned only when the "local" key is present; a fragment built without it
            // keeps local null.
            if (args_.containsKey(LOCAL_ARG)) {
                local = (ItemLocal) args_.getSerializable(LOCAL_ARG);
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        // Posts the display update to the main thread with no delay and drops it when the fragment
        // has no activity. Ticks that arrive after detach therefore never touch views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    DetailsLocalFragment_.super.updateAudioPlayer(currentTime, totalTime);
                }

            }
        }, 0L);
    }

    @Override
    public void setupAudio() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailsLocalFragment_.super.setupAudio();
            }
        }, 0L);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // MediaPlayer.create runs off the UI thread, and anything it throws goes to the default
        // uncaught exception handler. Its call to setupAudio then goes through the UI-thread
        // override above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailsLocalFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // Each run waits 1000 ms under the id "updateAudio". The superclass body calls
        // scheduleAudioPlayerUpdate again, which dispatches back here and queues the next tick.
        // The chain therefore runs once a second until cancelAll("updateAudio", true) stops it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", 1000L, "") {
            @Override
            public void execute() {
                try {
                    DetailsLocalFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DetailsLocalFragment> {

        public DetailsLocalFragment build() {
            // The builder's args bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads back in onCreate.
            DetailsLocalFragment_ fragment_ = new DetailsLocalFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ local(ItemLocal local) {
            // The ItemLocal is stored as a Serializable under LOCAL_ARG, which matches the
            // getSerializable cast used when the fragment reads it.
            args.putSerializable(LOCAL_ARG, local);
            return this;
        }
    }
}
