/*
 * Base for detail screens that have a parallax header image and an optional audio player. After
 * the views are bound, setToolbar installs the toolbar, hooks scrolling and calls the subclass's
 * init. Scrolling fades in the toolbar color and shifts the header image. The audio section
 * follows a MediaPlayer created by initializeAudio; play starts a once-per-second update chain
 * tagged "updateAudio", which pause, stop, errors and onPause cancel. playerStopped records the
 * stopped state, which requires prepare before the next start.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.api.BackgroundExecutor;

@EFragment
public abstract class DetailsMediaFragment extends Fragment implements ObservableScrollViewCallbacks {

    @ViewById
    SimpleDraweeView image;

    @ViewById
    Toolbar toolbar;
    @ViewById
    ObservableScrollView scrollview;
    @ViewById
    LinearLayout audioBox;
    @ViewById
    ImageButton toggleButton;
    @ViewById
    SeekBar seekBar;
    @ViewById
    TextView timePlayed, timeTotal;

    protected MediaPlayer mediaPlayer;
    private boolean playerStopped = false;
    private boolean imageIsNull = false;
    protected ContentType contentType;

    @ColorRes
    int primaryColor;

    private int mParallaxImageHeight;

    @AfterViews
    void setToolbar() {
        // The host must be an AppCompatActivity, and this fragment's toolbar becomes its action
        // bar. The toolbar starts fully transparent and gains color through onScrollChanged.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, primaryColor));

        if (scrollview != null) {
            scrollview.setScrollViewCallbacks(this);
        }
        // The header height is the scroll distance over which the toolbar fades to full color.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        if(image == null) {
            imageIsNull();
        }

        // init runs last, so subclasses can use the bound views, the configured action bar (as
        // setTitle does) and primaryColor.
        init();
    }

    abstract void init();

    int getActionBarHeight() {
        // Calculate ActionBar height
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        // Falls back to 0 when the theme has no actionBarSize, and the TypedArray is recycled
        // after reading.
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarSize;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(scrollview != null) {
            // Applies the fade again for the current scroll position on return to the screen. This
            // also raises the transparent start from setToolbar to at least 0.3 alpha.
            onScrollChanged(scrollview.getCurrentScrollY(), false, false);
        }
    }

    protected void imageIsNull() {
        // The flag turns off fading and parallax in onScrollChanged, and the toolbar is made
        // opaque instead.
        imageIsNull = true;
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, primaryColor));
        if(image != null) {
            image.getLayoutParams().height = getActionBarHeight();
            image.requestLayout();
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if(!imageIsNull) {
            // Alpha is the scroll distance over the header height, clamped to 0.3..1. With a 300
            // px header, scrollY 0 gives 0.3, 150 gives 0.5 and 450 gives 1. The image moves by
            // half the scroll with integer division (151 gives 75), so it trails the content.
            float alpha = Math.min(1, Math.max(0.3f, (float) scrollY / mParallaxImageHeight));
            toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, primaryColor));
            ViewHelper.setTranslationY(image, scrollY / 2);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    public void setTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    protected void setSubtitle(String subtitle) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(subtitle);
    }

    public void setTextViewParentVisible(String text,
                                   TextView textView,
                                   String url) {

        // null and "" both hide the parent container; otherwise the url is kept in the view's tag.
        if(text != null && !text.isEmpty()) {
            ((View) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTag(url);
        } else {
            ((View) textView.getParent()).setVisibility(View.GONE);
        }
    }

    @Background
    public void initializeAudio(final Uri uri) {
        // MediaPlayer.create returns null when the uri cannot be played, and setupAudio then hides
        // the audio box; otherwise setupAudio shows it, on the UI thread.
        mediaPlayer = MediaPlayer.create(getActivity(), uri);
        setupAudio();
    }

    @UiThread
    public void setupAudio() {
        if (mediaPlayer == null) {
            audioBox.setVisibility(View.GONE);
        } else {
            audioBox.setVisibility(View.VISIBLE);
            // When playback reaches its natural end it goes through stopAudio, which resets the
            // display to 0 and requires prepare before the next play.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(getActivity(), "Erro audio", Toast.LENGTH_SHORT).show();
                    mp.stop();
                    mp.release();
                    // The released player is dropped and its tick chain stopped.
                    BackgroundExecutor.cancelAll("updateAudio", true);
                    mediaPlayer = null;
                    audioBox.setVisibility(View.GONE);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            // Shows position and duration at once, without starting the tick chain.
            updateAudioPlayer();
        }
    }

    public String convertIntToTime(int millis) {
        String seg, min;
        // Turns milliseconds into zero-padded "mm:ss" and drops hours through the modulo. For
        // example, 125000 ms gives "02:05", and 3725000 ms (62 minutes 5 s) also gives "02:05".
        int totalSegundos = millis / 1000;
        int minutos = totalSegundos / 60;
        minutos = minutos % 60;
        int segundos = totalSegundos % 60;

        min = minutos > 9 ? String.valueOf(minutos) : "0" + minutos;
        seg = segundos > 9 ? String.valueOf(segundos) : "0" + segundos;
        return min + ":" + seg;
    }

    @Background(delay = 1000, id = "updateAudio")
    public void scheduleAudioPlayerUpdate() {
        // The subclass routes this recursive call into a new delayed task, so each tick refreshes
        // the display and queues the next one.
        updateAudioPlayer();
        scheduleAudioPlayerUpdate();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void updateAudioPlayer(int currentTime, int totalTime) {
        timePlayed.setText(convertIntToTime(currentTime));
        timeTotal.setText(convertIntToTime(totalTime));
        // Progress and max are both in milliseconds, so a seek bar position maps directly to
        // seekTo. Setting the progress here reports fromUser false, so onProgressChangeOnSeekBar
        // does not seek.
        seekBar.setProgress(currentTime);
        seekBar.setMax(totalTime);
    }

    public void updateAudioPlayer(int currentTime) {
        try {
            // Any exception from the player is printed and the display is left as it is.
            updateAudioPlayer(currentTime, mediaPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAudioPlayer() {
        try {
            // A stopped player is shown at 0 instead of its reported position.
            updateAudioPlayer(playerStopped ? 0 : mediaPlayer.getCurrentPosition(),
                    mediaPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Stops the tick chain and pauses the sound; the player is kept for the return to this
        // screen and released with it.
        BackgroundExecutor.cancelAll("updateAudio", true);
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                pauseAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Click
    public void toggleButtonClicked() {
        try {
            // Toggles according to the player's own playing state; exceptions are printed and
            // leave the icon unchanged.
            if (mediaPlayer.isPlaying()) {
                pauseAudio();
            } else {
                playAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playAudio() {
        // After stop, a MediaPlayer must be prepared again before start. A failed prepare is
        // printed, and start is still attempted.
        if (playerStopped) {
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playerStopped = false;
        toggleButton.setImageResource(R.drawable.ic_pause);
        mediaPlayer.start();
        // Each play starts a new tick chain, which pause, stop and onPause cancel.
        scheduleAudioPlayerUpdate();
    }

    public void pauseAudio() {
        toggleButton.setImageResource(R.drawable.ic_play_arrow);
        mediaPlayer.pause();
        // Cancelling the chain freezes the shown time at the paused position.
        BackgroundExecutor.cancelAll("updateAudio", true);
    }

    public void stopAudio() {
        // The flag is set before the display reset, so updateAudioPlayer(0) and the seek handler
        // see the stopped state.
        playerStopped = true;
        toggleButton.setImageResource(R.drawable.ic_play_arrow);
        mediaPlayer.stop();
        updateAudioPlayer(0);
        BackgroundExecutor.cancelAll("updateAudio", true);
    }

    @SeekBarProgressChange(R.id.seekBar)
    void onProgressChangeOnSeekBar(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags cause a seek. A stopped player is skipped until playAudio prepares it
        // again.
        if (fromUser && mediaPlayer != null && !playerStopped) {
            try {
                mediaPlayer.seekTo(seekBar.getProgress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
