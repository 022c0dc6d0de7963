/*
 * Subclass of DetailsServicoFragment that does the wiring its annotations ask for. In onCreate it
 * registers for view callbacks, reads the primary colour and injects the "servico" argument. After
 * the view is created it binds every view field, attaches the click and seek-bar listeners, and
 * then calls setToolbar. Audio methods are rerouted so that UI work runs on the main thread and
 * loading and periodic updates run on background threads. FragmentBuilder_ creates instances with
 * their arguments already set.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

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

import br.com.ixnorio.primespotcity.Models.ListItem.ItemServico;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsServicoFragment_
    extends DetailsServicoFragment
    implements HasViews, OnViewChangedListener
{

    public static final String SERVICO_ARG = "servico";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is static and process-wide, so it is swapped in around init_ and then
        // restored; this makes registerOnViewChangedListener attach this fragment to its own
        // notifier without disturbing any other notifier already in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no root view, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When no superclass supplies a view, the servico layout is inflated without attaching it,
        // and the container adds it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details_servico, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are dropped when the view is destroyed, so the fragment instance
        // does not hold on to a destroyed hierarchy; onViewChanged fills them again if a new view
        // is created.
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
        text = null;
        gallery_fragment_root = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so primaryColor and servico are set before any superclass
        // code in onCreate can use them.
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier registered in onCreate, after the superclass
        // has seen the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can return null when an id is missing from the layout, which is why each
        // listener below is attached only if its view exists.
        audioBox = ((LinearLayout) hasViews.internalFindViewById(R.id.audio_box));
        timePlayed = ((TextView) hasViews.internalFindViewById(R.id.time_played));
        timeTotal = ((TextView) hasViews.internalFindViewById(R.id.time_total));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        toggleButton = ((ImageButton) hasViews.internalFindViewById(R.id.toggle_button));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        image = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.image));
        scrollview = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollview));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        gallery_fragment_root = ((LinearLayout) hasViews.internalFindViewById(R.id.gallery_fragment_root));
        View view_twitter = hasViews.internalFindViewById(R.id.twitter);
        View view_facebook = hasViews.internalFindViewById(R.id.facebook);
        View view_site = hasViews.internalFindViewById(R.id.site);
        View view_email = hasViews.internalFindViewById(R.id.email);
        View view_telefone = hasViews.internalFindViewById(R.id.telefone);
        // The toggle button goes to the inherited toggleButtonClicked, not to a method of this
        // class.
        if (toggleButton!= null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsServicoFragment_.this.toggleButtonClicked();
                }

            });
        }
        // The twitter, facebook and site views all go to the same linkClicked, matching the
        // multi-id @Click.
        if (view_twitter!= null) {
            view_twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsServicoFragment_.this.linkClicked(view);
                }

            });
        }
        if (view_facebook!= null) {
            view_facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsServicoFragment_.this.linkClicked(view);
                }

            });
        }
        if (view_site!= null) {
            view_site.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsServicoFragment_.this.linkClicked(view);
                }

            });
        }
        if (view_email!= null) {
            view_email.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsServicoFragment_.this.emailClicked(view);
                }

            });
        }
        if (view_telefone!= null) {
            view_telefone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsServicoFragment_.this.telefoneClicked(view);
                }

            });
        }
        // Only progress changes are forwarded; the start and stop of touch tracking are ignored.
        if (seekBar!= null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DetailsServicoFragment_.this.onProgressChangeOnSeekBar(seekBar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Called last, so the toolbar field is already bound when setToolbar runs.
        setToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves servico as it was, null on a fresh instance.
            if (args_.containsKey(SERVICO_ARG)) {
                servico = ((ItemServico) args_.getSerializable(SERVICO_ARG));
            }
        }
    }

    @Override
    public void updateAudioPlayer(final int currentTime, final int totalTime) {
        // Posted to the main thread with no delay; the activity check skips the update if the
        // fragment was detached before the task ran.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    DetailsServicoFragment_.super.updateAudioPlayer(currentTime, totalTime);
                }
            }
        }, 0L);
    }

    @Override
    public void setupAudio() {
        // Always runs the superclass setup on the main thread, whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailsServicoFragment_.super.setupAudio();
            }
        }, 0L);
    }

    @Override
    public void initializeAudio(final Uri uri) {
        // The superclass loading runs off the main thread with no delay and no serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailsServicoFragment_.super.initializeAudio(uri);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler, so it
                    // surfaces instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void scheduleAudioPlayerUpdate() {
        // Each call schedules one superclass run 1000 ms later on a background thread, under the
        // id "updateAudio".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateAudio", 1000L, "") {
            @Override
            public void execute() {
                try {
                    DetailsServicoFragment_.super.scheduleAudioPlayerUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DetailsServicoFragment>
    {


        @Override
        public DetailsServicoFragment build() {
            DetailsServicoFragment_ fragment_ = new DetailsServicoFragment_();
            // args already holds whatever the setter methods below put into it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ servico(ItemServico servico) {
            // Stored under the same key that injectFragmentArguments_ reads through SERVICO_ARG.
            args.putSerializable("servico", servico);
            return this;
        }

    }

}
