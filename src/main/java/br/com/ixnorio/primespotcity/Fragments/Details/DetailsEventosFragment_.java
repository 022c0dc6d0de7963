/*
 * Adds the wiring that DetailsEventosFragment's annotations ask for. During onCreate it loads the
 * static map pattern and primary color from resources and reads the evento argument. After the
 * view is created it looks up every widget, including those of the inherited audio player,
 * attaches the click and seek bar listeners, and calls setToolbar. updateAudioPlayer and
 * setupAudio are moved onto the main thread, and initializeAudio and scheduleAudioPlayerUpdate
 * onto background tasks. The nested builder stores the event under "evento", where
 * injectFragmentArguments_ reads it back.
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

import br.com.ixnorio.primespotcity.Models.ListItem.ItemEvento;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsEventosFragment_
    extends DetailsEventosFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's evento setter and injectFragmentArguments_; both must use
     * this same constant.
     */
    public final static String EVENTO_ARG = "evento";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while init_ registers the listener, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so staticMapUrl, primaryColor and evento are ready when
        // the superclass runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so lookups in onViewChanged assign null instead of
        // failing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // A superclass view wins; otherwise fragment_details_evento is inflated unattached,
            // since the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_details_evento, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Inherited audio, toolbar, image and scroll fields are cleared along with this class's
        // own, so no reference to the old hierarchy remains; onViewChanged refills them.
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
        title = null;
        description = null;
        inicio = null;
        fim = null;
        endereco = null;
        gallery_fragment_root = null;
        map_root = null;
        button_share = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is attached during onCreate, so its resources are available here.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        staticMapUrl = resources_.getString(R.string.static_map_url);
        // ContextCompat.getColor resolves the color on all API levels without the deprecated
        // theme-less Resources.getColor.
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        // Arguments are read in onCreate, before any view callback; a missing bundle or key leaves
        // evento unchanged.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ holds the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DetailsEventosFragment_.FragmentBuilder_ builder() {
        return new DetailsEventosFragment_.FragmentBuilder_();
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
        map = ((ImageView) hasViews.internalFindViewById(R.id.map));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        inicio = ((TextView) hasViews.internalFindViewById(R.id.inicio));
        fim = ((TextView) hasViews.internalFindViewById(R.id.fim));
        endereco = ((TextView) hasViews.internalFindViewById(R.id.endereco));
        gallery_fragment_root = ((LinearLayout) hasViews.internalFindViewById(R.id.gallery_fragment_root));
        map_root = ((LinearLayout) hasViews.internalFindViewById(R.id.map_root));
        button_share = ((LinearLayout) hasViews.internalFindViewById(R.id.button_share));
        // The agenda view is not kept in a field; it is only looked up to attach agendaClicked.
        View view_agenda = hasViews.internalFindViewById(R.id.agenda);
        // Each listener is attached only when its view exists in the layout.
        if (toggleButton!= null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsEventosFragment_.this.toggleButtonClicked();
                }

            }
            );
        }
        if (map!= null) {
            map.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsEventosFragment_.this.mapClicked();
                }

            }
            );
        }
        if (view_agenda!= null) {
            view_agenda.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsEventosFragment_.this.agendaClicked();
                }

            }
            );
        }
        if (button_share!= null) {
            button_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsEventosFragment_.this.buttonShareClicked();
                }

            }
            );
        }
        if (seekBar!= null) {
            // Only progress changes are forwarded; the start and stop of touch tracking are
            // ignored.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is passed on, so the handler can tell a user's drag from a change
                    // made in code.
                    DetailsEventosFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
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
        // setToolbar runs after toolbar is assigned above, so it sees the looked-up Toolbar.
        setToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(EVENTO_ARG)) {
                // The cast requires that an ItemEvento was stored under this key, as the builder's
                // evento setter does.
                evento = ((ItemEvento) args_.getSerializable(EVENTO_ARG));
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Skips the update once the fragment has no activity, since the posted task may
                // run after it is detached.
                if (DetailsEventosFragment_.this.getActivity()!= null) {
                    DetailsEventosFragment_.super.updateAudioPlayer(currentTime, totalTime);
                }
            }

        }
        , 0);
    }

    @Override
    public void setupAudio() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Runs the superclass setupAudio on the main thread through UiThreadExecutor,
                // whatever thread called it.
                DetailsEventosFragment_.super.setupAudio();
            }

        }
        , 0);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // Runs the superclass initializeAudio on a background task; the Uri is passed on
        // unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsEventosFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler instead of
                    // vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // Task id "updateAudio" with a 1000 ms delay: each call runs the superclass body once,
        // about a second later, on a worker thread, and the id lets BackgroundExecutor cancel
        // pending updates by that name.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", 1000, "") {


            @Override
            public void execute() {
                try {
                    DetailsEventosFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build always creates DetailsEventosFragment_, so the wiring above is present on the returned
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DetailsEventosFragment_.FragmentBuilder_, DetailsEventosFragment>
    {


        @Override
        public DetailsEventosFragment build() {
            DetailsEventosFragment_ fragment_ = new DetailsEventosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DetailsEventosFragment_.FragmentBuilder_ evento(ItemEvento evento) {
            // Stores the event under EVENTO_ARG in args, which build attaches and
            // injectFragmentArguments_ reads back in onCreate; returns this for chaining.
            args.putSerializable(EVENTO_ARG, evento);
            return this;
        }

    }

}
