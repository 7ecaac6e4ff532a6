package androidx.compose.ui.tooling;

import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

// Serves several small roles; the field b selects the behaviour of each instance.
public final class b_2 implements a_2, PendingResultUtil.ResultConverter<Result, Object>, SharingStarted, SupportSQLiteOpenHelper.Factory {
    /**
     * Variant selector, fixed at construction. Each switching method branches on it, and any value
     * without a case takes that method's default branch.
     */
    public final int b;

    public b_2(int i) {
        b = i;
    }

    /**
     * True only on the main thread. On a thread with no looper, myLooper() returns null, so the
     * result is false.
     */
    public static final boolean d() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Does nothing for any variant.
     */
    public void b() {}

    /**
     * Ignores every code and payload.
     */
    public void c(int code, Object data) {}

    /**
     * Always returns null, whatever the result.
     */
    @Override
    public Object convert(Result result) {
        return null;
    }

    /**
     * Copies each Configuration field into a new FrameworkSQLiteOpenHelper, in constructor order. The variant is not
     * consulted.
     */
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
        return new FrameworkSQLiteOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    /**
     * Ignores state and the variant, and returns a new flow of START on every call.
     */
    @Override
    public Flow<SharingCommand> command(StateFlow<Integer> state) {
        SharingCommand command = SharingCommand.START;
        return FlowKt.flowOf(command);
    }

    /**
     * Only variant 17 has its own name; all others use Object's default text.
     */
    @Override
    public String toString() {
        switch (b) {
            case 17:
                return "SharingStarted.Eagerly";
            default:
                return super.toString();
        }
    }

    /**
     * The argument is not stored; only the variant is kept.
     */
    public b_2(int i, Object argument) {
        b = i;
    }
}
