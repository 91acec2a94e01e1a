package com.belribex.lolicam;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a list of video sources into a TextureView with MediaPlayer. Order of use: construct,
 * setRepeatMode, prepare, play; then setTextureView, setSources and seekTo for each video; pause
 * and release. The listeners hear when playback starts, when the view comes back after its surface
 * was lost (playback is then paused) and when the last source ends without repeat.
 */
public class VideoPlayer {

    public enum RepeatMode {
        /**
         * After the last source, playback starts again at the first.
         */
        ALL_REPEAT
    }

    public interface StartListener {
        void onStart();
    }

    public interface PlaybackListener {
        /**
         * The view's surface is back after it was lost; playback stays paused until asked again.
         */
        void onResume();

        /**
         * The last source has played to its end and nothing repeats.
         */
        void onEnd();
    }

    /**
     * One video, by file path or URL.
     */
    public static final class Source {
        final String path;

        private Source(String path) {
            this.path = path;
        }

        public static Source createSource(String path) {
            return new Source(path);
        }
    }

    public StartListener onStartListener;
    public PlaybackListener playbackListener;

    private final String name;
    private RepeatMode repeatMode;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private boolean surfaceLost;
    private Source[] sources;
    private int sourceIndex;
    private boolean prepared;
    private boolean playWhenReady;
    private int pendingSeekMs = -1;

    public VideoPlayer(Context context, String name) {
        this.name = name;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Creates the underlying MediaPlayer; sources given later are loaded into it.
     */
    public void prepare() {
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMs >= 0) {
                    mp.seekTo(pendingSeekMs);
                    pendingSeekMs = -1;
                }
                if (playWhenReady) {
                    startPlayback();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onSourceEnded();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(name, "playback error " + what + ", " + extra);
                prepared = false;
                return true;
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Playback starts as soon as a source is ready.
     */
    public void play() {
        playWhenReady = true;
        if (prepared) {
            startPlayback();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs);
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                startPlayback();
            }
        } else {
            pendingSeekMs = positionMs;
        }
    }

    /**
     * The video is drawn into this view from now on; its surface is used once it is available.
     */
    public void setTextureView(TextureView view) {
        if (textureView == view) {
            return;
        }
        textureView = view;
        surfaceLost = false;
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(new Surface(texture));
                if (surfaceLost) {
                    surfaceLost = false;
                    if (playbackListener != null) {
                        playbackListener.onResume();
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                pause();
                setSurface(null);
                surfaceLost = true;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * Replaces the play list and loads its first source.
     */
    public void setSources(Source[] sources) {
        this.sources = sources;
        sourceIndex = 0;
        load();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        setSurface(null);
    }

    private void load() {
        if (mediaPlayer == null || sources == null || sourceIndex >= sources.length) {
            return;
        }
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(sources[sourceIndex].path);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(name, "can not open " + sources[sourceIndex].path, e);
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        if (onStartListener != null) {
            onStartListener.onStart();
        }
    }

    private void onSourceEnded() {
        if (sources != null && sourceIndex + 1 < sources.length) {
            sourceIndex++;
            load();
        } else if (repeatMode == RepeatMode.ALL_REPEAT && sources != null && sources.length > 0) {
            if (sources.length == 1) {
                mediaPlayer.seekTo(0);
                startPlayback();
            } else {
                sourceIndex = 0;
                load();
            }
        } else if (playbackListener != null) {
            playbackListener.onEnd();
        }
    }

    private void setSurface(Surface newSurface) {
        if (surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
    }
}
