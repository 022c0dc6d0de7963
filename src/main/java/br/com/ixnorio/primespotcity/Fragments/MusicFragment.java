/*
 * Plays one audio Uri, passed as a fragment argument, through a MediaPlayer and drives a
 * play/pause button, elapsed and total time labels and a seek bar. After views are bound, init
 * hands the Uri to initializeAudio on a background thread, which creates the player and then moves
 * to the UI thread in setupAudio to show or hide the controls and attach completion and error
 * listeners. While playing, a self-rescheduling background task with id "updateAudio" refreshes
 * the controls once a second; pause, stop, a player error and onDestroy cancel it by that id.
 */
package br.com.ixnorio.primespotcity.Fragments;

import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.audio_controls)
public class MusicFragment
    extends Fragment
{

    @FragmentArg
    Uri musica;
    @ViewById
    public LinearLayout audioBox;
    @ViewById
    public TextView timePlayed;
    @ViewById
    public TextView timeTotal;
    @ViewById
    public ImageButton toggleButton;
    @ViewById
    public SeekBar seekBar;
    protected MediaPlayer mediaPlayer;

    /**
     * True after stopAudio: the displayed position then reads 0, seek-bar drags are ignored, and
     * playAudio calls prepare before starting again.
     */
    private boolean playerStopped = false;

    @AfterViews
    void init()
    {
        initializeAudio(musica);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling by id, with interruption allowed, before release keeps the scheduled refresh
        // from running again against the released player.
        BackgroundExecutor.cancelAll("updateAudio", true);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Background
    public void initializeAudio( Uri uri )
    {
        // MediaPlayer.create returns an already prepared player, or null when the Uri cannot be
        // played; setupAudio hides the controls in the null case.
        mediaPlayer = MediaPlayer.create(getActivity(), uri);
        if (mediaPlayer != null)
        {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        setupAudio();
    }

    @UiThread
    public void setupAudio()
    {
        if(mediaPlayer == null)
        {
            audioBox.setVisibility(View.GONE);
        } else {
            audioBox.setVisibility(View.VISIBLE);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion( MediaPlayer mp )
                {
                    // Completion goes through stopAudio, so the display resets to 0 and the player
                    // is marked as needing prepare.
                    stopAudio();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError( MediaPlayer mp, int what, int extra )
                {
                    Toast.makeText(getActivity(), "Erro audio", Toast.LENGTH_SHORT).show();
                    mp.stop();
                    mp.release();
                    // The released player is dropped and its refresh loop stopped.
                    BackgroundExecutor.cancelAll("updateAudio", true);
                    mediaPlayer = null;
                    audioBox.setVisibility(View.GONE);
                    return true;
                }
            });
            // Shows the starting position and duration once; the repeating refresh only starts
            // when playback starts.
            updateAudioPlayer();
        }
    }

    /**
     * Formats milliseconds as mm:ss with minutes wrapped at 60, so hours are dropped: 3725000 ms
     * gives 3725 s, minutes 62 % 60 = 2 and seconds 5, so "02:05".
     */
    public String convertIntToTime( int milliseconds )
    {
        int totalSeconds = milliseconds / 1000;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        // Values 0 to 9 get a leading zero; string concatenation turns either branch into text.
        return (minutes > 9? minutes: "0" + minutes) + ":" + (seconds > 9? seconds: "0" + seconds);
    }

    // Re-schedules itself every second until cancelled through the "updateAudio" id.
    @Background(delay = 1000, id = "updateAudio")
    public void scheduleAudioPlayerUpdate()
    {
        // Each run waits the 1000 ms delay, refreshes, then queues the next run under the same id,
        // so one cancelAll ends the loop.
        updateAudioPlayer();
        scheduleAudioPlayerUpdate();
    }

    /**
     * IgnoreWhen DETACHED drops the call once the fragment is detached, so a late refresh does not
     * touch the views of a closed screen.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    public void updateAudioPlayer( int currentTime, int endTime )
    {
        timePlayed.setText(convertIntToTime(currentTime));
        timeTotal.setText(convertIntToTime(endTime));
        // The seek bar is scaled in milliseconds: progress is the position and max is the
        // duration.
        seekBar.setProgress(currentTime);
        seekBar.setMax(endTime);
    }

    public void updateAudioPlayer( int currentTime)
    {
        try
        {
            // Any exception from reading the player, for example while mediaPlayer is null, is
            // printed and the controls stay as they were.
            updateAudioPlayer(currentTime, mediaPlayer.getDuration());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateAudioPlayer()
    {
        try
        {
            updateAudioPlayer(playerStopped ? 0 : mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Click
    public void toggleButtonClicked()
    {
        try
        {
            // Clicks do nothing while no player exists; isPlaying decides between pause and play.
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    Log.d("log123", "pauseAudio() antes");
                    pauseAudio();
                    Log.d("log123", "pauseAudio() depois");
                }
                else
                {
                    Log.d("log123", "playAudio() antes");
                    playAudio();
                    Log.d("log123", "playAudio() depois");
                }
            }
        }
        catch( Exception e )
        {
            Log.d("log123", "exception antes de inicializar player");
            e.printStackTrace();
        }
    }

    public void playAudio()
    {
        // A stopped MediaPlayer has to be prepared before start; a failed prepare is only printed
        // and start is still attempted.
        if (playerStopped)
        {
            try
            {
                mediaPlayer.prepare();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        playerStopped  = false;
        toggleButton.setImageResource(R.drawable.ic_pause);
        mediaPlayer.start();
        // Starts the once-a-second refresh loop, which pauseAudio and stopAudio cancel.
        scheduleAudioPlayerUpdate();
    }

    public void pauseAudio()
    {
        toggleButton.setImageResource(R.drawable.ic_play_arrow);
        mediaPlayer.pause();
        BackgroundExecutor.cancelAll("updateAudio", true);
    }

    public void stopAudio()
    {
        playerStopped = true;
        toggleButton.setImageResource(R.drawable.ic_play_arrow);
        mediaPlayer.stop();
        // Passing 0 shows 0 as elapsed time and moves the seek bar back to the start.
        updateAudioPlayer(0);
        BackgroundExecutor.cancelAll("updateAudio", true);
    }

    @SeekBarProgressChange(R.id.seekBar)
    void onProgressChangeOnSeekBar( SeekBar seekBar, int progress, boolean fromUser )
    {
        // Only user drags seek, and only while a player exists and is not stopped; progress is in
        // milliseconds because max is the duration.
        if ( fromUser && mediaPlayer != null && !playerStopped)
        {
            try
            {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
}
