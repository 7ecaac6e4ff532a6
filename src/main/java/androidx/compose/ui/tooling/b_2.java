package androidx.compose.ui.tooling;

import android.os.Looper;
import android.os.Parcel;

import com.github.drarilio.zoomimage.zoom.e_2;
import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.common.api.s_2;
import com.google.android.gms.common.internal.n_2;
import com.google.android.gms.internal.measurement.X2_2;
import com.google.android.gms.internal.measurement.Z2_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.f4_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.v3;
import com.google.android.gms.internal.measurement.w3_2;
import com.google.android.gms.internal.measurement.x3_2;

import events.Listener;

import flags.FlagIndex;
import flags.FlagSupplier;

import frameworkhelper.ResultImpl;

import java.util.List;

import kotlinx.coroutines.flow.W_2;
import kotlinx.coroutines.flow.X_2;

import openhelper.Config;
import openhelper.Factory;
import openhelper.Result;

import scheduling.DefaultScheduler;
import scheduling.ExecutorHolder;
import scheduling.InstanceProvider;
import scheduling.Scheduler;
import scheduling.Schedulers;
import scheduling.Validators;

import services.Descriptors;
import services.ResultStub;
import services.ServiceClient;
import services.ServiceProxy;
import services.StatusStub;

import settings.AppSettings;

import sizes.PackedSize;
import sizes.ScaleUtils;

import tasks.ResultCallback;

import app.extras.Callback;

// Serves several small roles; the field b selects the behaviour of each instance.
public final class b_2 implements a_2, Callback, Listener, e_2, n_2, q_2, InstanceProvider, X_2, Factory, FlagSupplier {
    /**
     * Shared instances for variants 22 to 29. Each one picks a branch of zza(), and 29 falls
     * through to its default branch.
     */
    public static final b_2 q = new b_2(22);
    public static final b_2 X = new b_2(23);
    public static final b_2 Y = new b_2(24);
    public static final b_2 Z = new b_2(25);
    public static final b_2 H0 = new b_2(26);
    public static final b_2 I0 = new b_2(27);
    public static final b_2 J0 = new b_2(28);
    public static final b_2 K0 = new b_2(29);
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
     * Variant 9 sends a ResultStub as one-way code 4. Every other variant sends a StatusStub as
     * one-way code 1. Only the callback binder is written, and a client that is not a
     * ServiceClient fails the cast.
     */
    @Override
    public void A(com.google.android.gms.common.api.b_2 client, ResultCallback callback) {
        int variant = b;
        com.google.android.gms.common.internal.f_2 gmsClient = (ServiceClient) client;
        switch (variant) {
            case 9:
                {
                    ResultStub stub = new ResultStub(0, callback);
                    ServiceProxy service = (ServiceProxy) gmsClient.getService();
                    Parcel parcel = service.obtainData();
                    int marker = Descriptors.marker;
                    parcel.writeStrongBinder(stub);
                    service.transactOneway(4, parcel);
                    return;
                }
            default:
                {
                    ServiceProxy service = (ServiceProxy) gmsClient.getService();
                    StatusStub stub = new StatusStub(1, callback);
                    Parcel parcel = service.obtainData();
                    int marker = Descriptors.marker;
                    parcel.writeStrongBinder(stub);
                    service.transactOneway(1, parcel);
                    return;
                }
        }
    }

    /**
     * Returns one scale factor, packed for both axes, that maps srcSize onto dstSize.
     */
    @Override
    public long a(long srcSize, long dstSize) {
        switch (b) {
            case 6:
                {
                    // Fits by height alone, so the width may overflow or leave a gap. For example,
                    // a source height of 100 in a destination height of 300 gives 3.
                    float f = PackedSize.height(dstSize) / PackedSize.height(srcSize);
                    return ScaleUtils.pack(f, f);
                }
            default:
                {
                    long scale;
                    // Only scales down: content that already fits keeps a factor of 1.
                    if (PackedSize.width(srcSize) <= PackedSize.width(dstSize) && PackedSize.height(srcSize) <= PackedSize.height(dstSize)) {
                        scale = ScaleUtils.pack(1.0F, 1.0F);
                    } else {
                        // The smaller ratio is used so that both sides end up within the
                        // destination.
                        float min = Math.min(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize));
                        scale = ScaleUtils.pack(min, min);
                    }
                    return scale;
                }
        }
    }

    /**
     * Does nothing for any variant.
     */
    @Override
    public void b() {}

    /**
     * Ignores every code and payload.
     */
    @Override
    public void c(int code, Object data) {}

    /**
     * Always returns null, whatever the result.
     */
    @Override
    public Object convert(s_2 result) {
        return null;
    }

    /**
     * Copies each Config field into a new ResultImpl, in constructor order. The variant is not
     * consulted.
     */
    @Override
    public Result f(Config config) {
        return new ResultImpl(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    /**
     * Ignores state and the variant, and returns a new k_2 on every call.
     */
    @Override
    public kotlinx.coroutines.flow.i_2 g(AppSettings state) {
        W_2 command = W_2.START;
        return new kotlinx.coroutines.flow.k_2();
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
     * Variants 14 and 15 build helpers. Variants 22 to 24 give a Boolean, 25 and 28 a String, 26
     * and 27 an int, and the rest a Long.
     */
    @Override
    public Object zza() {
        switch (b) {
            case 14:
                return new ExecutorHolder();
            case 15:
                {
                    Scheduler scheduler = Schedulers.current;
                    Validators.checkNotNull(scheduler);
                    return new DefaultScheduler(scheduler);
                }
            case 22:
                {
                    e3_2 holder = (e3_2) d3_2.q.b.b;
                    boolean booleanValue = (Boolean) f3_2.b.b();
                    return new Boolean(booleanValue);
                }
            case 23:
                {
                    w3_2 holder = (w3_2) v3.q.b.b;
                    boolean booleanValue = (Boolean) x3_2.a.b();
                    return new Boolean(booleanValue);
                }
            case 24:
                {
                    List entries = FlagIndex.entries;
                    g4_2 holder = (g4_2) f4_2.q.b.b;
                    Boolean value = (Boolean) h4_2.a.b();
                    // getClass() throws NullPointerException on a null flag value, so this branch
                    // never returns null.
                    value.getClass();
                    return value;
                }
            case 25:
                {
                    List entries = FlagIndex.entries;
                    // X2_2.q.get() always runs before the Z2_2 read, and its result is discarded.
                    X2_2.q.get();
                    return (String) Z2_2.l.b();
                }
            case 26:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    // The cast to int keeps only the low 32 bits, so a Long outside int range
                    // wraps.
                    return (int) ((Long) Z2_2.o0.b()).longValue();
                }
            case 27:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    return (int) ((Long) Z2_2.r.b()).longValue();
                }
            case 28:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    return (String) Z2_2.M.b();
                }
            default:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    Long l = (Long) Z2_2.A.b();
                    l.getClass();
                    return l;
                }
        }
    }

    /**
     * The argument is not stored; only the variant is kept.
     */
    public b_2(int i, Object argument) {
        b = i;
    }
}
