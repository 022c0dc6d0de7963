/*
 * Subclass that wires the news fragment at runtime. onCreate registers for view callbacks, reads
 * the arguments Bundle, obtains the application, error handler and REST client, and then calls
 * afterInject. onCreateView inflates fragment_details_noticia when the parent supplies no view.
 * onViewCreated triggers onViewChanged, which looks up views by id, attaches click and seek-bar
 * listeners, and then calls setToolbar. Audio and notification methods are overridden to run on
 * the UI thread or a background executor, and the nested builder packs arguments for a new
 * instance.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("ALL")
public final class DetailsNoticiasFragment_
    extends DetailsNoticiasFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are written by the builder and read back by injectFragmentArguments_, so
     * both sides must use the same names.
     */
    public static final String NOTICIA_ARG = "noticia";
    public static final String ABRIU_NOTIFICACAO_ARG = "abriuNotificacao";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier for the duration of creation, so the registration
        // inside init_ attaches to it. The previous notifier is restored once super.onCreate
        // returns.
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
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers a view from the parent class. Otherwise it inflates without attaching to the
        // container, because the fragment manager adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details_noticia, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, for example on the back stack. Clearing every view
        // field, inherited audio and toolbar fields included, stops it from holding the destroyed
        // hierarchy.
        super.onDestroyView();
        contentView_ = null;
        audioBox = null;
        timePlayed = null;
        timeTotal = null;
        seekBar = null;
        toggleButton = null;
        toolbar = null;
        image = null;
        scrollview = null;
        title = null;
        data = null;
        text = null;
        whatsapp = null;
        gallery_fragment_root = null;
        share_container = null;
        continuar = null;
    }

    /**
     * Order matters: the listener is registered on the notifier installed by onCreate, arguments
     * are injected before use, and the REST client is created before afterInject configures it.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        injectFragmentArguments_();
        app = PrimeApplication_.getInstance();
        errorHandler = MyErrorHandler_.getInstance_(getActivity());
    restApi =  new RestApi_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so that contentView_, set in onCreateView, is available
        // to internalFindViewById during onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id, which is why each listener below is
        // attached only to a non-null view. setToolbar runs last, after toolbar has been bound.
        audioBox = ((LinearLayout) hasViews.internalFindViewById(R.id.audio_box));
        timePlayed = ((TextView) hasViews.internalFindViewById(R.id.time_played));
        timeTotal = ((TextView) hasViews.internalFindViewById(R.id.time_total));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        toggleButton = ((ImageButton) hasViews.internalFindViewById(R.id.toggle_button));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        image = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.image));
        scrollview = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollview));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        data = ((TextView) hasViews.internalFindViewById(R.id.data));
        text = ((WebView) hasViews.internalFindViewById(R.id.text));
        whatsapp = (hasViews.internalFindViewById(R.id.whatsapp));
        gallery_fragment_root = ((LinearLayout) hasViews.internalFindViewById(R.id.gallery_fragment_root));
        share_container = ((LinearLayout) hasViews.internalFindViewById(R.id.share_container));
        continuar = ((LinearLayout) hasViews.internalFindViewById(R.id.continuar));
        // The share button is kept only as a local variable, because it is needed just to attach
        // shareClicked.
        View view_share = hasViews.internalFindViewById(R.id.share);
        if (toggleButton != null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsNoticiasFragment_.this.toggleButtonClicked();
                }

            }
            );
        }
        if (continuar != null) {
            continuar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsNoticiasFragment_.this.continuarClicked();
                }

            }
            );
        }
        if (view_share != null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsNoticiasFragment_.this.shareClicked();
                }

            }
            );
        }
        if (whatsapp != null) {
            whatsapp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsNoticiasFragment_.this.whatsappClicked();
                }

            }
            );
        }
        if (seekBar!= null) {
            // Only progress changes are forwarded; touch start and stop are ignored.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DetailsNoticiasFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

            }
            );
        }
        setToolbar();
    }

    private void injectFragmentArguments_() {
        // A missing Bundle or missing key leaves the field at its default, so noticia stays null
        // and abriuNotificacao stays false.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(NOTICIA_ARG)) {
                noticia = ((ItemNoticia) args_.getSerializable(NOTICIA_ARG));
            }
            if (args_.containsKey(ABRIU_NOTIFICACAO_ARG)) {
                abriuNotificacao = args_.getBoolean(ABRIU_NOTIFICACAO_ARG);
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        // Posts the update to the UI thread with no delay and skips it when getActivity is null,
        // meaning the fragment is no longer attached.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
            if (getActivity()!= null) {
                DetailsNoticiasFragment_.super.updateAudioPlayer(currentTime, totalTime);
            }
            }

        }
        , 0L);
    }

    @Override
    public void setupAudio() {
        // Posts setupAudio to the UI thread without the attachment check that updateAudioPlayer
        // makes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailsNoticiasFragment_.super.setupAudio();
            }

        }
        , 0L);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // Runs the parent's audio initialization on a background thread. Any throwable is passed
        // to the default uncaught-exception handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DetailsNoticiasFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // The task carries the id updateAudio and a 1000 ms delay, so each call runs the parent's
        // update one second later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", (1000L), "") {


            @Override
            public void execute() {
                try {
                    DetailsNoticiasFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void enviaNotificacaoRecebida() {
        // Moves the parent's network call to a background thread, so the call from init returns
        // immediately without blocking the UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DetailsNoticiasFragment_.super.enviaNotificacaoRecebida();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<DetailsNoticiasFragment_.FragmentBuilder_, br.com.ixnorio.primespotcity.Fragments.Details.DetailsNoticiasFragment>
    {


        @Override
        public br.com.ixnorio.primespotcity.Fragments.Details.DetailsNoticiasFragment build() {
            DetailsNoticiasFragment_ fragment_ = new DetailsNoticiasFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DetailsNoticiasFragment_.FragmentBuilder_ noticia(ItemNoticia noticia) {
            args.putSerializable(NOTICIA_ARG, noticia);
            return this;
        }

        public DetailsNoticiasFragment_.FragmentBuilder_ abriuNotificacao(boolean abriuNotificacao) {
            args.putBoolean(ABRIU_NOTIFICACAO_ARG, abriuNotificacao);
            return this;
        }
    }

}
