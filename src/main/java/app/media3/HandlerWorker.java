/*
 * A named HandlerThread whose public handler field stays null until a caller assigns it.
 */
package app.media3;

import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerWorker extends HandlerThread {
    public Handler handler;

    public HandlerWorker(String str) {
        super(str);
    }
}
