package br.com.ixnorio.primespotcity.Views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Background video of the main screen: plays res/raw/video_home muted and in a loop, cropped to
 * fill the view like centerCrop. Without that resource it shows nothing. It plays only between
 * onResume() and onPause(), which the hosting fragment calls.
 */
public class MyScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "MyScalableVideoView";
    private static final String VIDEO_RESOURCE = "video_home";

    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private boolean resumed = false;

    public MyScalableVideoView(Context context) {
        this(context, null);
    }

    public MyScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void onResume() {
        resumed = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void onPause() {
        resumed = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        int resId = getResources().getIdentifier(VIDEO_RESOURCE, "raw", getContext().getPackageName());
        if (resId == 0) {
            return;
        }

        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setSurface(new Surface(surfaceTexture));
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
                    scaleVideo(videoWidth, videoHeight);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (resumed) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "video_home could not be played", e);
            release();
        }
    }

    /**
     * Scales the video so it covers the whole view, keeping its proportions; the overflow is cut
     * evenly on both sides.
     */
    private void scaleVideo(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        // TextureView stretches the video to the view; these factors undo the stretch and apply
        // the cover scale.
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null && prepared) {
            scaleVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
