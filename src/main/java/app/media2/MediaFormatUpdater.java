/*
 * Hands a FormatConfig to a consumer whose expected type depends on the constructor that built
 * this object. In mode 0 it passes the config to a ModelCallback. In mode 1 it treats the object
 * as a MetricsListener and gives that listener's pending format the config's width and height. The
 * mode is fixed when the object is constructed.
 */
package app.media2;

import androidx.media3.common.b_2;

import app.analytics.EventInfo;
import app.analytics.MetricsListener;
import app.dispatch.FormatBuilder;
import app.dispatch.FormatConfig;
import app.dispatch.ModelCallback;
import app.events.Consumer;
import app.util.ValueHolder;

public final class MediaFormatUpdater implements Consumer {
    public final int mode;
    public final FormatConfig config;

    public MediaFormatUpdater(FormatConfig config) {
        this.mode = 0;
        this.config = config;
    }

    @Override
    public final void invoke(Object obj) {
        // Mode 0 comes from the one-argument constructor and mode 1 from the two-argument one, so
        // the object passed in must match the mode or the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                {
                    ((ModelCallback) obj).onConfigChanged(this.config);
                    return;
                }
            default:
                {
                    MetricsListener listener = (MetricsListener) obj;
                    ValueHolder pending = listener.pendingFormat;
                    if (pending != null) {
                        b_2 format = (b_2) pending.first;
                        // Rebuild the pending format with the config's size only while its value is still unset (-1)
                        if (format.v == -1) {
                            FormatBuilder builder = format.a();
                            builder.width = this.config.width;
                            builder.height = this.config.height;
                            b_2 updated = new b_2(builder);
                            // The holder is replaced with a new one that carries the rebuilt
                            // format and keeps the pending string.
                            listener.pendingFormat = new ValueHolder(6, updated, (String) pending.second, false);
                        }
                    }
                    int width = this.config.width;
                    return;
                }
        }
    }

    /**
     * Selects mode 1, the pending-format path.
     */
    public MediaFormatUpdater(EventInfo eventInfo, FormatConfig config) {
        this.mode = 1;
        this.config = config;
    }
}
