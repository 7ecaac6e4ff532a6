/*
 * Bundles many unrelated callback and provider roles in one class; the int field b chooses the
 * behaviour wherever a method branches on it. A sends a request parcel to a Play services binder,
 * a turns two packed sizes into one uniform scale, b and c write install results under the
 * ProfileInstaller log tag, and zza reads a flag value picked by the variant. The remaining
 * methods return constants, log a form error, wrap state in a flow or delegate to the analytics
 * registrar. Preset static instances carry fixed variants, and the mutable static q has no
 * initializer, so it is null until some code assigns it.
 */
package com.github.drarilio.zoomimage.zoom;

import android.os.Parcel;
import android.util.Log;

import androidx.camera.camera2.internal.t0_2;

import appset.AppSetCallback;
import appset.AppSetClient;
import appset.AppSetDescriptors;
import appset.AppSetService;

import com.google.android.gms.appset.zza;
import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.common.api.internal.r_2;
import com.google.android.gms.common.api.l_2;
import com.google.android.gms.internal.auth.m1_2;
import com.google.android.gms.internal.measurement.T3_2;
import com.google.android.gms.internal.measurement.U2_2;
import com.google.android.gms.internal.measurement.U3_2;
import com.google.android.gms.internal.measurement.V2_2;
import com.google.android.gms.internal.measurement.V3;
import com.google.android.gms.internal.measurement.W2_2;
import com.google.android.gms.internal.measurement.X2_2;
import com.google.android.gms.internal.measurement.Z2_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import components.ComponentFactory;

import consent.FormLoadFailureListener;

import consentform.FormError;

import events.Listener;

import flags.FlagHook;
import flags.FlagIndex;
import flags.FlagSupplier;

import flowbuilders.LambdaFlow;

import holders.StateHolder;

import java.util.List;

import kotlinx.coroutines.flow.X_2;
import kotlinx.coroutines.flow.Z_2;

import services.Descriptors;
import services.ServiceClient;
import services.ServiceProxy;

import settings.AppSettings;

import sizes.PackedSize;
import sizes.ScaleUtils;

import tasks.ResultCallback;

import tokens.TokenEndpoint;

import app.extras.Callback;

// Serves several small roles; the field b selects the behaviour of each instance.
public final class c_2 implements b_2, Callback, Listener, com.github.drarilio.zoomimage.zoom.e_2, r_2, q_2, TokenEndpoint, ComponentFactory,
        X_2, FormLoadFailureListener, FlagHook, FlagSupplier {
    public static c_2 q;
    /**
     * Preset instances for variants 19 and 21 to 29; in zza each of 22 to 28 has its own branch,
     * while 19, 21 and 29 fall to the default.
     */
    public static final c_2 X = new c_2(19);
    public static final c_2 Y = new c_2(21);
    public static final c_2 Z = new c_2(22);
    public static final c_2 H0 = new c_2(23);
    public static final c_2 I0 = new c_2(24);
    public static final c_2 J0 = new c_2(25);
    public static final c_2 K0 = new c_2(26);
    public static final c_2 L0 = new c_2(27);
    public static final c_2 M0 = new c_2(28);
    public static final c_2 N0 = new c_2(29);
    /**
     * Fixed at construction; A, a, toString and zza branch on it, and the other methods ignore it.
     */
    public final int b;

    public c_2(int i) {
        b = i;
    }

    /**
     * Variant 8 builds an AppSet parcel by hand (interface token, the 1 marker, the zza
     * parameters, then the callback binder) and runs transaction 1 with a reply parcel, so it
     * waits for the result. Every other variant writes only a callback stub into the service's own
     * parcel and passes code 3 to transactOneway, reading no reply.
     */
    @Override
    public void A(com.google.android.gms.common.api.b_2 client, ResultCallback callback) {
        // Any throwable, checked ones included, leaves through sneakyThrow with its original type,
        // although A declares no throws clause.
        try {
            switch (b) {
                case 8:
                    {
                        AppSetService service = (AppSetService) ((AppSetClient) client).getService();
                        zza params = new zza(null, null);
                        AppSetCallback appSetCallback = new AppSetCallback(callback);
                        service.getClass();
                        Parcel parcel = Parcel.obtain();
                        parcel.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
                        int marker = AppSetDescriptors.marker;
                        // A 1 precedes the parcelled parameters, the usual marker that a non-null
                        // Parcelable follows.
                        parcel.writeInt(1);
                        params.writeToParcel(parcel, 0);
                        parcel.writeStrongBinder(appSetCallback);
                        Parcel reply = Parcel.obtain();
                        try {
                            service.remote.transact(1, parcel, reply, 0);
                            // Rethrows an exception that the remote side wrote into the reply; the
                            // outer catch then passes it on unchanged.
                            reply.readException();
                        } finally {
                            // Both parcels go back to the pool even when transact or readException
                            // throws.
                            parcel.recycle();
                            reply.recycle();
                        }
                        return;
                    }
                default:
                    {
                        com.google.android.gms.common.internal.f_2 gmsClient = (ServiceClient) client;
                        m1_2 callbackStub = new m1_2(4, callback);
                        ServiceProxy service = (ServiceProxy) gmsClient.getService();
                        Parcel parcel = service.obtainData();
                        int marker = Descriptors.marker;
                        parcel.writeStrongBinder(callbackStub);
                        service.transactOneway(3, parcel);
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String X(String key, String defaultValue) {
        return null;
    }

    /**
     * Scales by the destination-to-source ratio and packs the same factor into both axes. Variant
     * 5 takes the larger of the width and height ratios, so the source covers the destination: for
     * source 100x50 and destination 200x200, the result is max(2, 4)=4. Other variants use the
     * width ratio alone, which gives 2 in the same case, so the height may not fill.
     */
    @Override
    public long a(long srcSize, long dstSize) {
        switch (b) {
            case 5:
                {
                    float max = Math.max(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize));
                    return ScaleUtils.pack(max, max);
                }
            default:
                {
                    float f = PackedSize.width(dstSize) / PackedSize.width(srcSize);
                    return ScaleUtils.pack(f, f);
                }
        }
    }

    @Override
    public void b() {
        // Takes no input and always writes this one debug line, whatever the variant.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps a result code to its name and logs it. Code 9 and any code outside 1 to 11 map to the
     * empty message. For example, c(2, x) logs RESULT_ALREADY_INSTALLED at debug level and ignores
     * x.
     */
    @Override
    public void c(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        // Codes 6 to 8 are failures that carry a throwable.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
            return;
        }
        // Here data is cast to Throwable, so for codes 6 to 8 it must be a Throwable or null; any
        // other object throws ClassCastException.
        Log.e("ProfileInstaller", message, (Throwable) data);
    }

    @Override
    public String d() {
        // d and f both return constant strings that do not depend on the variant.
        return "fb_extend_sso_token";
    }

    @Override
    public void e(FormError error) {
        // String.valueOf turns a null message into the text null; a null error itself throws
        // NullPointerException.
        Log.e("UserMessagingPlatform", "Failed to load and cache a form, error=".concat(String.valueOf(error.message)));
    }

    @Override
    public String f() {
        return "oauth/access_token";
    }

    /**
     * Each call builds a new Z_2 block that captures state, with null as its second argument, and
     * a new flow around it.
     */
    @Override
    public kotlinx.coroutines.flow.i_2 g(AppSettings state) {
        Z_2 block = new Z_2(state, null);
        return new LambdaFlow(block);
    }

    @Override
    public Object h(t0_2 container) {
        // Delegates component creation to the registrar's static zza with the given container.
        return AnalyticsConnectorRegistrar.zza(container);
    }

    @Override
    public String toString() {
        // Only variant 17 has a readable name; every other variant prints Object's default
        // class-and-hash text.
        switch (b) {
            case 17:
                return "SharingStarted.Lazily";
            default:
                return super.toString();
        }
    }

    /**
     * Returns one flag value chosen by the variant: Booleans for 22, 24 and 25, Longs for 23 and
     * the default, an int for 26, and Strings for 27 and 28. The reads of FlagIndex.entries and of
     * the holder fields are discarded. They still touch those classes before the value is read,
     * and Java initializes each class on its first use.
     */
    @Override
    public Object zza() {
        switch (this.b) {
            case 22:
                {
                    k3_2 holder = (k3_2) j3_2.q.b.b;
                    boolean booleanValue = (Boolean) l3_2.a.b();
                    // new Boolean allocates a fresh object each time, so identity comparison with
                    // Boolean.TRUE or FALSE fails.
                    return new Boolean(booleanValue);
                }
            case 23:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    Long l = (Long) Z2_2.b.b();
                    // getClass() acts as a null check, so a null flag value throws
                    // NullPointerException instead of being returned.
                    l.getClass();
                    return l;
                }
            case 24:
                {
                    List entries = FlagIndex.entries;
                    U3_2 holder = (U3_2) T3_2.q.b.b;
                    Boolean value = (Boolean) V3.a.b();
                    value.getClass();
                    return value;
                }
            case 25:
                {
                    List entries = FlagIndex.entries;
                    V2_2 holder = (V2_2) U2_2.q.b.b;
                    Boolean value = (Boolean) W2_2.a.b();
                    value.getClass();
                    return value;
                }
            case 26:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    // The cast keeps the low 32 bits: 4294967297L becomes 1. A null value throws
                    // NullPointerException when it is unboxed.
                    return (int) ((Long) Z2_2.k0.b()).longValue();
                }
            case 27:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    return (String) Z2_2.u0.b();
                }
            case 28:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    return (String) Z2_2.N.b();
                }
            // Reached by every variant not listed above, including the presets 19, 21 and 29; it
            // reads Z2_2.U.
            default:
                {
                    List entries = FlagIndex.entries;
                    X2_2.q.get();
                    Long l = (Long) Z2_2.U.b();
                    l.getClass();
                    return l;
                }
        }
    }

    public c_2(l_2 api, int i) {
        b = i;
    }

    public c_2(StateHolder holder) {
        // This constructor always yields variant 20, which has no preset static instance.
        b = 20;
        new androidx.compose.ui.tooling.b_2(20, holder);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
