/*
 * Plays nothing, unlike ijkplayer: prepareAsync only opens the file or TCP address, then posts
 * prepared or error, and start posts first-frame rendering, on the main thread.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (a native player, not served). It decodes nothing: it opens
 * the source (host and port, or file), reports prepared or error -10000, and after start the first frame.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private Uri uri;
    private volatile boolean released;

    public static void native_setLogLevel(int level) {
    }

    /**
     * Ignored here; ijkplayer applies options to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    /**
     * Ignored; ijkplayer renders onto this surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (uri.getScheme() == null) {
            throw new IOException("no scheme: " + uri);
        }
        this.uri = uri;
    }

    public void prepareAsync() {
        new Thread(() -> {
            boolean opened;
            try {
                if ("file".equals(uri.getScheme())) {
                    new FileInputStream(uri.getPath()).close();
                } else {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 3000);
                    }
                }
                opened = true;
            } catch (IOException e) {
                opened = false;
            }
            boolean ok = opened;
            report(() -> {
                if (ok) {
                    onPrepared.onPrepared(this);
                } else {
                    onError.onError(this, -10000, 0);
                }
            });
        }).start();
    }

    public void start() {
        report(() -> onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
    }

    public void release() {
        released = true;
    }

    private void report(Runnable r) {
        handler.post(() -> {
            if (!released) {
                r.run();
            }
        });
    }
}
