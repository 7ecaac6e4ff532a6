/*
 * Holds one integer kind and two untyped slots, target and payload, so that a single class can
 * serve as many unrelated single-method callbacks. Each constructor picks a kind and fills the
 * slots with the objects that kind needs. Examples are a RecyclerView with a scratch Rect, a
 * CaptureResult, a transport stream extractor, billing or sign-in clients, annotation
 * deserialization context, and an iterator over protobuf-style field entries. Every override casts
 * target and payload to the types its constructor stored. An instance built for one kind fails
 * with ClassCastException if a method meant for another kind is called on it. A few methods (A, j,
 * F, onSuccess) branch on kind themselves.
 */
package app.dispatch5

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CaptureResult
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.os.IInterface
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.util.SparseIntArray
import android.view.Choreographer
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ProcessingException
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.internal.util.zzbl
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.internal.ads.n3_2
import com.google.android.gms.internal.ads.zzapq
import com.google.android.gms.internal.measurement.a2_2
import com.google.android.gms.measurement.internal.zzoh
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.nio.BufferUnderflowException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Implements many small interfaces at once. Which override is meaningful depends on the
 * constructor used, because each one reads the slots as the types that constructor put there.
 */
class ResultDispatcher : C3.D_2, n3_2, J.c_2<Any?>, Z4.d_2, P1.t_2, M2.i_2, q7.c_2,
    G.t_2,
    com.google.android.gms.common.api.internal.q_2,
    id.g_2 {

    /**
     * Fixed at construction. It chooses the branch in the methods that switch on it, and any value
     * not listed in a switch falls into that switch's else branch.
     */
    @JvmField
    val kind: Int

    /**
     * Primary slot; its type depends on kind, for example RecyclerView (27), a URL String (2), an
     * Iterator (29) or a module (28).
     */
    @JvmField
    var target: Any? = null

    /**
     * Secondary slot. It is a var because writeUntil advances it entry by entry and animate
     * replaces it with the new animatable. The capture-result methods read it as a CaptureResult.
     */
    @JvmField
    var payload: Any? = null

    /**
     * Takes payload before target; the next constructor takes them the other way round, so the
     * argument order matters when choosing between them.
     */
    constructor(kind: Int, payload: Any?, target: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Same as the previous constructor with target first; flag is not stored.
     */
    constructor(kind: Int, target: Any?, payload: Any?, flag: Boolean) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Only kind is set; both slots stay null until assigned elsewhere.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 2, used by i(): the URL is logged on failure and the callback is then invoked with
     * null. adLoader is not stored.
     */
    constructor(adLoader: zzbl, url: String, callback: E6.k_2) {
        kind = 2
        target = url
        payload = callback
    }

    /**
     * Kind 16: both ints pass through androidx.compose.runtime.b_2.o before being stored,
     * firstValue into target and secondValue into payload.
     */
    constructor(firstValue: Int, secondValue: Int) {
        kind = 16
        target = androidx.compose.runtime.b_2.o(firstValue)
        payload = androidx.compose.runtime.b_2.o(secondValue)
        androidx.compose.foundation.lazy.layout.H_2(firstValue, 90, 200)
    }

    /**
     * Kind 28: the module and notFoundClasses are read by annotationContext, createConstantValue
     * and isValueMatching.
     */
    constructor(module: Mb.B_2, notFoundClasses: I4.n_2) {
        kind = 28
        target = module
        payload = notFoundClasses
    }

    /**
     * Kind 10: payload becomes the helper that buildRequest and withArgb8888Config consult. It is
     * chosen from the SDK level and the flag coil3.util.f_2.a.
     */
    constructor(imageLoader: coil3.u_2) {
        kind = 10
        target = imageLoader
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 26) {
            val hwBitmapSupported = coil3.util.f_2.a
            if (!hwBitmapSupported) {
                // Reached only on SDK 26 or later with the flag false. SDK 26 or 27 gets
                // coil3.util.i_2(); 28 and above get E2.q_2(7, true).
                payload = if (sdk != 26 && sdk != 27) {
                    E2.q_2(7, true)
                } else {
                    coil3.util.i_2()
                }
                // Returning here keeps the fallback below from overwriting the helper chosen
                // above. Every other path, meaning SDK below 26 or the flag true, ends with
                // E2.q_2(7, false).
                return
            }
        } else {
            coil3.util.f_2.a
        }
        payload = E2.q_2(7, false)
    }

    /**
     * Kind 27: the Rect is a scratch buffer that b() and firstChildHeight overwrite on each call,
     * so its contents are only valid right after it is filled.
     */
    constructor(recyclerView: RecyclerView) {
        kind = 27
        payload = Rect()
        target = recyclerView
    }

    /**
     * Kind 6: keeps the application context, or null when no context is given.
     */
    constructor(context: Context?) {
        kind = 6
        target = context?.applicationContext
    }

    /**
     * Kind 29: target is the entry iterator and payload the current entry. payload stays null for
     * an empty set, which makes writeUntil return at once.
     */
    constructor(fieldSet: lc.k_2) {
        kind = 29
        val iterator = (fieldSet.b.a.entries as W.a_2).iterator()
        target = iterator
        if (iterator.hasNext()) {
            payload = iterator.next() as Map.Entry<*, *>
        }
    }

    /**
     * Kind 11: the card view whose padding setShadowPadding adjusts.
     */
    constructor(cardView: CardView) {
        kind = 11
        payload = cardView
    }

    /**
     * Kind 1: target is a 4-byte scratch bit reader. e() copies each 4-byte program entry into it
     * before reading its bit fields.
     */
    constructor(extractor: C3.I_2) {
        kind = 1
        payload = extractor
        target = D2.w_2(ByteArray(4), 4, 0, 0.toByte())
    }

    /**
     * Kinds 18, 21, 22 and 25 get dedicated slot contents. Any other kind gets two fresh W.L_2
     * instances; validateMultiValue reads payload as one of those.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {

            // Sixteen empty reference slots wrapped by x0.e_2, paired with a queue for references
            // to be enqueued on.
            18 -> {
                target = x0.e_2(0, arrayOfNulls<Reference<*>>(16))
                payload = ReferenceQueue<Any>()
            }

            21 -> {
                val dispatcher = P6.c_2.d
                target = SparseIntArray()
                payload = dispatcher
            }

            // Two independent SparseIntArrays; clear() empties only the one in target.
            22 -> {
                target = SparseIntArray()
                payload = SparseIntArray()
            }

            25 -> {
                // Choreographer.getInstance() throws on a thread without a Looper, so this kind
                // must be constructed on a looper thread. myLooper() returns that thread's looper.
                target = Choreographer.getInstance()
                payload = Looper.myLooper()
            }

            else -> {
                target = W.L_2()
                payload = W.L_2()
            }
        }
    }

    /**
     * Sends a request to a Play services binder service. It writes the callback binder, the
     * request and the API metadata into the parcel in that order, then calls zbb with code 1. The
     * callback wraps taskSource, so the reply arrives through the binder written first. Kind 23
     * handles an AuthorizationRequest; every other kind handles a BeginSignInRequest.
     */
    override fun A(client: com.google.android.gms.common.api.b_2, taskSource: q7.h_2) {
        when (kind) {
            23 -> {
                val authorizationClient = target as e7.b_2
                val gmsClient: com.google.android.gms.common.internal.f_2 = client as e7.r_2
                val callback: IInterface = e7.c_2(authorizationClient, taskSource)
                val service: e7.a_2 = gmsClient.getService() as e7.t_2
                val request = payload as AuthorizationRequest
                com.google.android.gms.common.internal.o_2.i(request)
                gmsClient.getContext()
                val metadata: ApiMetadata = e7.g_2.a()
                val parcel = service.zba()
                e7.o_2.a
                parcel.writeStrongBinder(callback.asBinder())
                e7.o_2.b(parcel, request)
                e7.o_2.b(parcel, metadata)
                service.zbb(1, parcel)
            }
            else -> {
                // Any kind other than 23 lands here, so target must be an e7.e_2 and payload a
                // BeginSignInRequest.
                val signInClient = target as e7.e_2
                val gmsClient: com.google.android.gms.common.internal.f_2 = client as e7.f_2
                val callback: IInterface = e7.c_2(signInClient, taskSource, 2)
                val service: e7.a_2 = gmsClient.getService() as e7.v_2
                val request = payload as BeginSignInRequest
                com.google.android.gms.common.internal.o_2.i(request)
                gmsClient.getContext()
                val metadata: ApiMetadata = e7.g_2.a()
                val parcel = service.zba()
                e7.o_2.a
                parcel.writeStrongBinder(callback.asBinder())
                e7.o_2.b(parcel, request)
                e7.o_2.b(parcel, metadata)
                service.zbb(1, parcel)
            }
        }
    }

    /**
     * Maps CONTROL_AF_MODE to a smaller code set. A missing value gives 1; OFF (0) and EDOF (5)
     * give 2; AUTO and MACRO (1, 2) give 3; the two continuous modes (3, 4) give 4. Any other
     * value is logged and gives 1.
     */
    fun getAfMode(): Int {
        val mode = (payload as CaptureResult).get(CaptureResult.CONTROL_AF_MODE) ?: return 1
        if (mode != 0) {
            if (mode == 1 || mode == 2) {
                return 3
            }
            if (mode == 3 || mode == 4) {
                return 4
            }
            if (mode != 5) {
                android.support.v4.media.session.a_2.k("C2CameraCaptureResult", "Undefined af mode: $mode")
                return 1
            }
        }
        return 2
    }

    /**
     * Left empty; e() works only from the extractor held in payload and the scratch reader in
     * target.
     */
    override fun a(
        reader: D2.D_2,
        output: V2.q_2,
        idGenerator: C3.K_2
    ) {
    }

    /**
     * Reads one program association section. Each 4-byte entry holds a 16-bit program number, 3
     * skipped bits and a 13-bit PID. Program 0 carries a PID that is skipped. Any other program's
     * PID gets a new section reader in extractor.g, and extractor.m is incremented, unless that
     * PID already has a reader.
     */
    override fun e(data: D2.x_2) {
        val extractor = payload as C3.I_2
        val psiTables = extractor.g
        val wrapper = target as D2.w_2

        // The first byte must be 0, or the whole section is ignored.
        if (data.w() != 0) return

        // The second w() reads the following byte; a section whose 0x80 bit is clear is ignored.
        if ((data.w() and 0x80) == 0) {
            return
        }

        // Skips the rest of the fixed header so the cursor sits on the first 4-byte entry.
        data.J(6)
        // Whole entries only: for example 13 bytes left gives 3 entries, and the last byte is not
        // read.
        val count = data.a() / 4
        for (index in 0..<count) {
            data.h(wrapper.b, 0, 4)

            wrapper.q(0)
            val programNumber = wrapper.i(16)
            wrapper.t(3)

            if (programNumber == 0) {

                wrapper.t(13)
            } else {
                val pmtPid = wrapper.i(13)

                // A PID that already has a reader keeps it, and extractor.m does not grow for
                // duplicates.
                if (psiTables.get(pmtPid) == null) {
                    val payloadReader = C3.E_2(C3.H_2(extractor, pmtPid))
                    psiTables.put(pmtPid, payloadReader)
                    extractor.m++

                }
            }
        }
        // Drops the reader registered under PID 0 once this section has been processed.
        psiTables.remove(0)
    }


    /**
     * Wraps the listener in Ta.c_2 and appends it to the view's V0 list.
     */
    override fun n(listener: S7.z_2) {
        val view = target as RecyclerView
        val old = Ta.c_2(listener, 1)
        view.V0.add(old)
    }

    override fun p(listener: id.f_2) {
        (target as RecyclerView).i(
            Ta.a_2(listener, 1))
    }

    override fun o(listener: id.f_2) {
        (target as RecyclerView).j(
            Ta.b_2(1, listener))
    }

    /**
     * Estimates the vertical scroll offset as first row × first child height + paddingTop − the
     * first child's top from RecyclerView.M. For example, position 7 in a grid whose vlm.F is 3
     * gives row 2. With height 100, padding 16 and top −40, the result is 2×100+16+40 = 256. It
     * returns 0 with no children or with no vertical LinearLayoutManager.
     */
    override fun b(): Int {
        val rv = target as RecyclerView
        val childCount = rv.childCount
        var childMarginTop = -1
        var firstVisibleItemPosition = if (childCount != 0) {
            val child = rv.getChildAt(0)
            if (getVerticalLayoutManager() != null) e4.G_2.H(child) else -1
        } else { -1 }
        val vlm = getVerticalLayoutManager()
        if (vlm == null) {
            firstVisibleItemPosition = -1
        } else if (vlm is GridLayoutManager && firstVisibleItemPosition != -1) {
            // In a grid the position is divided by vlm.F, so rows rather than items are counted.
            firstVisibleItemPosition /= vlm.F
        }
        if (firstVisibleItemPosition == -1) { return 0 }
        // Called before aux is refilled below, because firstChildHeight overwrites the same Rect.
        val childHeight = firstChildHeight()
        val aux = payload as Rect
        if (rv.childCount != 0) {
            val firstChildView = rv.getChildAt(0)
            RecyclerView.M(aux, firstChildView)
            childMarginTop = aux.top
        }
        // If no child exists, childMarginTop would stay −1, but that case already returned 0
        // above.
        return firstVisibleItemPosition * childHeight + rv.paddingTop - childMarginTop
    }

    /**
     * Total scroll range: rows × first child height + top and bottom padding. It returns 0 when
     * there are no items, no vertical LinearLayoutManager, or no laid-out child to measure.
     */
    override fun l(): Int {
        val rv: View = target as RecyclerView
        val vlm = getVerticalLayoutManager()
        var totalCount = 0
        if (vlm != null) {
            totalCount = vlm.B()
            if (totalCount != 0 && vlm is GridLayoutManager) {
                // Ceiling division: 10 items with vlm.F = 3 gives (10−1)/3+1 = 4 rows. With height
                // 100 and padding 16 on each side, l() returns 432.
                totalCount = (totalCount - 1) / vlm.F + 1
            }
        }
        if (totalCount == 0) { return 0 }
        val itemHeight = firstChildHeight()
        if (itemHeight == 0) { return 0 }
        val totalHeight = itemHeight * totalCount + rv.paddingTop
        return rv.paddingBottom + totalHeight
    }

    /**
     * Returns null whatever the adapter is.
     */
    override fun h(): CharSequence? {
        val rv = target as RecyclerView
        rv.adapter
        return null
    }

    /**
     * Inverse of b(): turns an absolute offset into a first item index and top offset, then stores
     * them on the layout manager. For example, i2 = 266, padding 16 and item height 100 give
     * currentScroll 250 and firstRow 2. actualFirstItemTop is then 200−250 = −50, so topOffset is
     * −66. A grid with vlm.F = 3 starts at item 6.
     */
    override fun q(i2: Int) {
        val rv = target as RecyclerView
        rv.n0()
        val currentScroll = i2 - rv.paddingTop
        val itemHeight = firstChildHeight()
        // Negative offsets inside the top padding clamp to row 0.
        val firstRow = Math.max(0, currentScroll / itemHeight)
        val actualFirstItemTop = itemHeight * firstRow - currentScroll
        val vlm = getVerticalLayoutManager() ?: return
        val firstRawItemIndex = when (vlm) {
            is GridLayoutManager -> { firstRow * vlm.F }
            else -> { firstRow }
        }
        val topOffset = actualFirstItemTop - rv.paddingTop
        // The index goes to vlm.x and the offset to vlm.y; n0() below then runs against these
        // values.
        vlm.x = firstRawItemIndex
        vlm.y = topOffset
        val savedState = vlm.z
        if (savedState != null) {
            // When vlm.z exists, its b is reset to −1 before the values above are used.
            savedState.b = -1
        }
        vlm.n0()
    }

    /**
     * @return height of the first child, or 0 when there is none
     */
    fun firstChildHeight(): Int {
        // Reads the Rect shared with b(), so the previous contents of aux are lost.
        val aux = payload as Rect
        val vr: ViewGroup = target as RecyclerView
        if (vr.childCount == 0) return 0
        val firstChild = vr.getChildAt(0)
        RecyclerView.M(aux, firstChild)
        return aux.height()
    }

    /**
     * Accepts LinearLayoutManager and its subclasses such as GridLayoutManager. Any other layout
     * manager, or a non-vertical one, yields null, and the scroll methods then report 0.
     */
    fun getVerticalLayoutManager(): LinearLayoutManager? {
        val rv = target as RecyclerView
        val layoutManager = rv.layoutManager
        if (layoutManager !is LinearLayoutManager) {
            return null
        }
        // 1 is the vertical orientation
        if (layoutManager.p != 1) {
            return null
        }
        return layoutManager
    }

    /**
     * Only valid for kinds 21 and 22, where target is a SparseIntArray.
     */
    fun clear() {
        (target as SparseIntArray).clear()
    }

    /**
     * Stores the raw padding in I0, then passes it plus the H0 offsets to CardView.a. For example,
     * left 4 with H0.left 8 sends 12.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val view = payload as CardView
        view.I0.set(left, top, right, bottom)
        val rect = view.H0
        CardView.a(view, left + rect.left, top + rect.top, right + rect.right, bottom + rect.bottom)
    }

    /**
     * Fills EXIF tags from the capture result after the G.t_2 default has run. Each tag is written
     * only when the result holds its key, so missing keys leave earlier values in place.
     */
    override fun f(exif: H.k_2) {
        val result = payload as CaptureResult
        super<G.t_2>.f(exif)
        val attributes = exif.a
        // A failed orientation read is logged and skipped, and the remaining tags are still
        // written.
        try {
            val orientation = result.get(CaptureResult.JPEG_ORIENTATION)
            if (orientation != null) {
                exif.d(orientation)
            }
        } catch (e: BufferUnderflowException) {
            android.support.v4.media.session.a_2.J("C2CameraCaptureResult", "Failed to get JPEG orientation.")
        }
        val exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)
        if (exposureTime != null) {
            // Nanoseconds to seconds: 16,666,666 ns becomes about 0.0167.
            val seconds = exposureTime.toDouble() / TimeUnit.SECONDS.toNanos(1)
            exif.c("ExposureTime", seconds.toString(), attributes)

        }
        val fNumber = result.get(CaptureResult.LENS_APERTURE)
        if (fNumber != null) {
            exif.c("FNumber", fNumber.toString(), attributes)
        }
        val iso = result.get(CaptureResult.SENSOR_SENSITIVITY)
        if (iso != null) {
            val boostIso = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST)
            // The boost is divided by 100 and truncated: ISO 100 with boost 150 stays 100, with
            // boost 250 becomes 200. The result is capped at 65535.
            val sensitivity = if (boostIso != null) iso * (boostIso / 100.0f).toInt() else iso
            exif.c("SensitivityType", 3.toString(), attributes)
            exif.c("PhotographicSensitivity", Math.min(65535, sensitivity).toString(), attributes)
        }
        val focalLength = result.get(CaptureResult.LENS_FOCAL_LENGTH)
        if (focalLength != null) {
            // Written as a rational over 1000, so 4.5 mm becomes "4500/1000".
            val fracPref = (focalLength * 1000.0f).toLong().toString() + "/1000"
            exif.c("FocalLength", fracPref, attributes)
        }
        val whiteBalance = result.get(CaptureResult.CONTROL_AWB_MODE)
        if (whiteBalance != null) {
            // AWB mode 0 passes 2 to x_2.n and any other mode passes 1. A result of 0 writes "0",
            // 1 writes "1", and any other result writes null.
            val awbM = androidx.camera.camera2.internal.x_2.n(if (whiteBalance == 0) 2 else 1)
            exif.c(
                "WhiteBalance",
                if (awbM != 0) (if (awbM != 1) null else 1.toString()) else 0.toString(),
                attributes
            )
        }
    }

    /**
     * Returns −1 when the result has no sensor timestamp.
     */
    override fun g(): Long {
        return (payload as CaptureResult).get(CaptureResult.SENSOR_TIMESTAMP) ?: -1L
    }

    /**
     * Null or unlisted AWB states become UNKNOWN; unlisted states are logged first.
     */
    override fun m(): G.s_2 {
        val result = payload as CaptureResult
        val state = result.get(CaptureResult.CONTROL_AWB_STATE) ?: return G.s_2.UNKNOWN
        when (state) {
            CaptureResult.CONTROL_AWB_STATE_INACTIVE -> return G.s_2.INACTIVE
            CaptureResult.CONTROL_AWB_STATE_SEARCHING -> return G.s_2.METERING
            CaptureResult.CONTROL_AWB_STATE_CONVERGED -> return G.s_2.CONVERGED
            CaptureResult.CONTROL_AWB_STATE_LOCKED -> return G.s_2.LOCKED
            else -> android.support.v4.media.session.a_2.k("C2CameraCaptureResult", "Undefined awb state: $state")
        }
        return G.s_2.UNKNOWN
    }

    override fun r(): G.q_2 {
        val result = payload as CaptureResult
        val state = result.get(CaptureResult.CONTROL_AE_STATE) ?: return G.q_2.UNKNOWN
        when (state) {
            CaptureResult.CONTROL_AE_STATE_INACTIVE -> return G.q_2.INACTIVE
            // PRECAPTURE is reported as SEARCHING too, so callers cannot tell the two apart.
            CaptureResult.CONTROL_AE_STATE_SEARCHING,
            CaptureResult.CONTROL_AE_STATE_PRECAPTURE -> return G.q_2.SEARCHING
            CaptureResult.CONTROL_AE_STATE_CONVERGED -> return G.q_2.CONVERGED
            CaptureResult.CONTROL_AE_STATE_LOCKED -> return G.q_2.LOCKED
            CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED -> return G.q_2.FLASH_REQUIRED
            else -> android.support.v4.media.session.a_2.k("C2CameraCaptureResult", "Undefined ae state: $state")
        }
        return G.q_2.UNKNOWN
    }

    /**
     * Both scan states collapse to SCANNING; null or unlisted states give UNKNOWN.
     */
    override fun v(): G.r_2 {
        val result = payload as CaptureResult
        val state = result.get(CaptureResult.CONTROL_AF_STATE) ?: return G.r_2.UNKNOWN
        when (state) {
            CaptureResult.CONTROL_AF_STATE_INACTIVE -> return G.r_2.INACTIVE
            CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN,
            CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN -> return G.r_2.SCANNING
            CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED -> return G.r_2.PASSIVE_FOCUSED
            CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED -> return G.r_2.LOCKED_FOCUSED
            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED -> return G.r_2.LOCKED_NOT_FOCUSED
            CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED -> return G.r_2.PASSIVE_NOT_FOCUSED
            else -> android.support.v4.media.session.a_2.k("C2CameraCaptureResult", "Undefined af state: $state")
        }
        return G.r_2.UNKNOWN
    }

    /**
     * Creates a codec by the name in configuration.q.a. Its buffer enqueuer runs on payload's
     * HandlerThread and the adapter uses target's HandlerThread. The adapter is then configured
     * through G.k0_2.r. Any exception is rethrown after cleanup.
     */
    @Throws(IOException::class)
    override fun k(configuration: androidx.camera.camera2.internal.t0_2): G.k0_2 {
        val type = (configuration.q as M2.l_2).a
        var codec: MediaCodec? = null
        var codecAdapter: G.k0_2? = null
        try {
            Trace.beginSection("createCodec:$type")
            codec = MediaCodec.createByCodecName(type)
            val bufferEnqueuer = M2.d_2(codec, (payload as M2.b_2).get() as HandlerThread)
            codecAdapter = G.k0_2(
                codec,
                (target as M2.b_2).get() as HandlerThread,
                bufferEnqueuer,
                configuration.I0 as d7.e_2?)
            Trace.endSection()
            // Flags become 8 only when there is no surface, configuration.q.h is set and the SDK
            // is 35 or higher; otherwise they are 0.
            val surface = configuration.Z as Surface?
            val flags = if (surface == null && (configuration.q as M2.l_2).h && Build.VERSION.SDK_INT >= 35) {
                8
            }
            else { 0 }
            G.k0_2.r(codecAdapter, configuration.X as MediaFormat?, surface, configuration.H0 as MediaCrypto?, flags)
            return codecAdapter
        } catch (e: Exception) {

            // Before the adapter exists, the raw codec is released here; once it exists, the
            // adapter's a() handles cleanup instead.
            if (codecAdapter == null) {
                codec?.release()
            } else {
                codecAdapter.a()
            }
            throw e
        }
    }

    /**
     * Response code 0 launches F9.f_2 on the wrapper's scope to run onConnected. Codes listed in
     * wrapper.e launch the retry coroutine F9.g_2.
     */
    override fun s(billingResult: Z4.f_2) {
        val onConnected = payload as zb.n_2

        val wrapper = target as F9.h_2
        val scope = wrapper.a
        val responseCode = billingResult.a

        if (responseCode == 0) {
            Log.d("BillingClientWrapper", "withConnection BillingClient is now ready")
            Tc.G_2.a
            Tc.y_2.w(scope, Zc.d_2.X, null, F9.f_2(wrapper, null, onConnected), 2)
        } else if (wrapper.e.contains(responseCode)) {
            Log.d("BillingClientWrapper", "Retrying billing connection due to error: ${billingResult.c}")
            Tc.G_2.a
            Tc.y_2.w(scope, Zc.d_2.X, null, F9.g_2(wrapper, null, onConnected), 2)
        } else {
            // Any other code is only logged; nothing is launched for it here.
            Log.e("BillingClientWrapper", "Billing setup failed: ${billingResult.c}")
        }
    }


    /**
     * Hands the same wrapper and callback to F9.h_2.b after a disconnect.
     */
    override fun t() {
        Log.d("BillingClientWrapper", "Billing service disconnected")
        F9.h_2.b(target as F9.h_2, payload as zb.n_2)
    }


    /**
     * Kind 12 removes the task source from registry.e while holding registry.f. Every other kind
     * removes target from the map in scope.X.
     */
    override fun j(task: q7.g_2) {
        when (kind) {
            12 -> {
                val registry = target as X7.k_2
                val source = payload as q7.h_2
                synchronized(registry.f) {
                    registry.e.remove(source)
                }
            } else -> {
                val scope = (payload as I4.c_2)
                val listeners = (scope.X as MutableMap<Any?, Any?>)
                listeners.remove(target as q7.h_2)
                }
        }
    }

    /**
     * Returns target unchanged, cast to G.J0_2.
     */
    override fun c(): G.J0_2 {
        return target as G.J0_2
    }

    /**
     * Failure callback. Kind 0 handles a failed trigger registration, kind 3 a failed capture
     * request and kind 8 a surface that was not provided. Any other kind throws
     * IllegalStateException.
     */
    override fun F(e: Throwable) {
        when (kind) {

            0 ->{
                val trigger = target as zzoh
                val owner = payload as K0_2
                owner.X0()
                owner.K0 = false
                val scope = (owner.b_3 as h0_2)
                val manager = scope.Y
                val logger = scope.H0
                // 1: retry later, 2: retry with a growing delay, 3: drop the URI
                var failureKind = 2
                // Classification happens only when manager.h1 accepts x_2.T0; otherwise, or when
                // the message is null, failureKind stays 2.
                if (manager.h1(null, x_2.T0)) {
                    val message = e.message
                    owner.P0 = false
                    if (message != null) {
                        // IllegalStateException, "garbage collected" messages and
                        // ServiceUnavailableException are retried later, with P0 set for
                        // "Background" messages. A SecurityException whose message does not end in
                        // READ_DEVICE_CONFIG drops the URI.
                        if (e !is IllegalStateException
                            && !message.contains("garbage collected")
                            && e.javaClass.simpleName != "ServiceUnavailableException"
                        ) {
                            if (e is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                                failureKind = 3
                            }
                        } else {
                            if (message.contains("Background")) {
                                owner.P0 = true
                            }
                            failureKind = 1
                        }
                    }
                }
                when (failureKind) {
                    // Dropping records the trigger's timestamp through saveUriTimestamps, resets
                    // the backoff to 1 and calls w1().
                    3 -> {
                        h0_2.g(logger)
                        logger.H0.c(
                            "registerTriggerAsync failed. Dropping URI. App ID, Throwable",
                            N_2.f1(scope.l().d1()),
                            e
                        )
                        saveUriTimestamps()
                        owner.L0 = 1
                        owner.w1()
                    }
                    // Backoff: the trigger is queued again and L0 doubles after each scheduled
                    // retry, giving delays of 1, 2, 4 and 8 seconds.
                    2 -> {
                        owner.v1().add(trigger)
                        // Once L0 exceeds the x_2.w0 limit it resets to 1 and no delayed retry is
                        // scheduled; the trigger stays queued.
                        if (owner.L0 > (x_2.w0.a(null) as Int)) {
                            owner.L0 = 1
                            h0_2.g(logger)
                            logger.K0.c(
                                "registerTriggerAsync failed. May try later. App ID, throwable",
                                N_2.f1(scope.l().d1()),
                                N_2.f1(e.toString())
                            )
                        } else {
                            h0_2.g(logger)
                            logger.K0.d(
                                "registerTriggerAsync failed. App ID, delay in seconds, throwable",
                                N_2.f1(scope.l().d1()),
                                N_2.f1(owner.L0.toString()),
                                N_2.f1(e.toString())
                            )
                            val delay = owner.L0
                            // M0 is created on first use and reused for later delays.
                            if (owner.M0 == null) {
                                owner.M0 = y0_2(owner, scope, 1)
                            }
                            owner.M0.b(delay * 1000L)
                            val current = owner.L0
                            owner.L0 = current + current
                        }
                    }
                    else -> {
                        h0_2.g(logger)
                        logger.K0.c(
                            "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                            N_2.f1(scope.l().d1()),
                            N_2.f1(e.toString())
                        )
                        // A retriable error resets the backoff to 1 and queues the trigger without
                        // a delay.
                        owner.L0 = 1
                        owner.v1().add(trigger)
                    }
                }
            }

            // Skipped when (image.X as F.r_2).g is set. Otherwise any error that is not already an
            // ImageCaptureException is wrapped in one before reaching the listener, and
            // request.q.P() runs last.
            3 ->{
                val image = target as I4.e_2
                val request = payload as F.t_2
                if (!(image.X as F.r_2).g) {
                    val requestId = ((image.q as ArrayList<*>)[0] as G.O_2).b()
                    if (e is ImageCaptureException) {
                        val listener = request.X
                        val error = F.e_2(requestId, e)
                        com.google.android.gms.internal.auth.K_2.c()
                        (listener.H0 as F.a_2).k.accept(error)
                    } else {
                        val listener = request.X
                        val error = F.e_2(requestId, ImageCaptureException("Failed to submit capture request", e))
                        com.google.android.gms.internal.auth.K_2.c()
                        (listener.H0 as F.a_2).k.accept(error)
                    }
                    request.q.P()
                }

            }
            // A cancellation while target 2 is outstanding goes to a_2.i. Every other failure goes
            // to a_2.K along with the target's name.
            8 -> {
                val outputTarget = (target as O.n_2).f
                if (outputTarget == 2 && e is CancellationException) {
                    android.support.v4.media.session.a_2.i("DualSurfaceProcessorNode",
                        "Downstream VideoCapture failed to provide Surface.")
                } else {
                    android.support.v4.media.session.a_2.K("DualSurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + a5.a_2.p(outputTarget),
                        e)
                }
            }
            else -> throw IllegalStateException("Future should never fail. Did it get completed by GC?", e)
        }
    }

    override fun u(): CaptureResult {
        return payload as CaptureResult
    }

    override fun i(error: zzapq) {
        val url = target as String?
        val message = error.toString()
        zzo.zzi("Failed to load URL: "
                    +  url +  "\n"
                    +  message)
        (payload as E6.k_2).a(null)
    }

    override fun d(): Int {
        val result = payload as CaptureResult
        val state = result.get(CaptureResult.FLASH_STATE)
        if (state == null) {
            return 1
        }

        when (state) {
            CaptureResult.FLASH_STATE_UNAVAILABLE,
            CaptureResult.FLASH_STATE_CHARGING -> return 2

            CaptureResult.FLASH_STATE_READY -> return 3
            CaptureResult.FLASH_STATE_FIRED,
            CaptureResult.FLASH_STATE_PARTIAL -> return 4
            else -> android.support.v4.media.session.a_2.k("C2CameraCaptureResult", "Undefined flash state: $state")
        }
        return 1
    }

    /**
     * Kind 3 only calls request.q.P(), and kind 8 hands the output to the processor and logs a
     * ProcessingException. Every other kind releases the surface and then its SurfaceTexture.
     */
    override fun onSuccess(o: Any?) {
        when(kind) {
            3 -> {
                (payload as F.t_2).q.P()
            }
            8 -> {
                val output = o as O.o_2
                try {
                    (((payload as F.l_2).q) as O.p_2).c(output)

                } catch (e: ProcessingException) {
                    android.support.v4.media.session.a_2.l("DualSurfaceProcessorNode",
                        "Failed to send SurfaceOutput to SurfaceProcessor.",
                        e)
                }
            }
            else -> {
                val surface = target as Surface
                val surfaceTexture = payload as SurfaceTexture
                surface.release()
                surfaceTexture.release()
            }
        }
    }

    /**
     * Applies window insets to a bottom sheet view and returns the insets unchanged. The top inset
     * is stored in Y0. The bottom padding becomes the system window bottom plus the initial bottom
     * padding when Q0 is set. The left and right padding and margins follow the R0, S0, U0, V0 and
     * W0 flags.
     */
    override fun w(view: View, insets: P1.B0_2): P1.B0_2 {
        val callback = target as L1.b_2
        val initialPadding = payload as E2.i_2
        val startPadding = initialPadding.a
        val endPadding = initialPadding.b
        val initialBottomPadding = initialPadding.c
        val insetsImpl = insets.a
        val systemBarInsets = insetsImpl.g(519)
        val displayCutoutInsets = insetsImpl.g(32)
        val bottomSheetBehavior = callback.q as BottomSheetBehavior<*>
        val insetTop = systemBarInsets.b
        val insetRight = systemBarInsets.c
        val insetLeft = systemBarInsets.a
        bottomSheetBehavior.Y0 = insetTop
        val isRtl = view.layoutDirection == 1
        var bottomPadding = view.paddingBottom
        val paddingLeft = view.paddingLeft
        val paddingRight = view.paddingRight

        val paddingBottomSystemWindowInsets = bottomSheetBehavior.Q0
        if (paddingBottomSystemWindowInsets) {
            val systemWindowBottom = insets.a()
            bottomSheetBehavior.X0 = systemWindowBottom
            bottomPadding = systemWindowBottom + initialBottomPadding
        }

        // Under RTL, start and end swap: the left side uses the initial end padding plus
        // insetLeft, and the right side uses the start padding plus insetRight.
        val leftPadding = if (bottomSheetBehavior.R0) (if (isRtl) endPadding else startPadding) + insetLeft else paddingLeft
        val rightPadding = if (bottomSheetBehavior.S0) (if (!isRtl) endPadding else startPadding) + insetRight else paddingRight

        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        // setLayoutParams is called only when a margin actually changed, so unchanged insets do
        // not trigger a new layout request for margins.
        var marginsChanged = false
        if (bottomSheetBehavior.U0 && layoutParams.leftMargin != insetLeft) {
            layoutParams.leftMargin = insetLeft
            marginsChanged = true
        }

        if (bottomSheetBehavior.V0 && layoutParams.rightMargin != insetRight) {
            layoutParams.rightMargin = insetRight
            marginsChanged = true
        }

        if (bottomSheetBehavior.W0) {
            val topMargin = layoutParams.topMargin
            if (topMargin != systemBarInsets.b) {
                layoutParams.topMargin = systemBarInsets.b
                marginsChanged = true
            }
        }

        if (marginsChanged) view.setLayoutParams(layoutParams)

        view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, bottomPadding)

        // When callback.b is set, O0 takes the cutout's d value.
        val marginCutout = callback.b
        if (marginCutout) bottomSheetBehavior.O0 = displayCutoutInsets.d

        // P() runs only when either Q0 or callback.b is set.
        if (!paddingBottomSystemWindowInsets && !marginCutout) return insets
        bottomSheetBehavior.P()
        return insets
    }

    /**
     * Starts an animatable at the converted offset and stores it in payload, so
     * checkStateSuspendAlt can stop it. The velocity is split into x and y and converted to the
     * initial velocity. c6.b_2 is run through Tc.y_2.i. The call returns COROUTINE_SUSPENDED while
     * suspended, otherwise nb.A_2.a.
     */
    fun animate(
        offset: Long,
        velocity: Long,
        values: Map<String, Any?>,
        state: g6.i_2,
        continuation: g6.k_2
    ): Any? {
        val start = com.google.android.gms.internal.play_billing.n0_2.L(offset)
        val initialValue = K0.c_2(start)
        val converter = androidx.compose.animation.core.e_2.o
        val animatable = androidx.compose.animation.core.d_2(initialValue, converter, null, 12)
        payload = animatable
        val convertFromVector = converter.b
        val velocityX = e6.g_2.b(velocity)
        val velocityY = e6.g_2.c(velocity)
        val initialVelocity =
            (convertFromVector.invoke(androidx.compose.animation.core.o_2(velocityX, velocityY)) as K0.c_2).a
        val density = values["density"] as o1.c_2
        val outcome = Tc.y_2.i(c6.b_2(animatable, initialVelocity, density, state, null), continuation)
        if (outcome == qb.a_2.COROUTINE_SUSPENDED) {
            return outcome
        }
        return nb.A_2.a
    }

    /**
     * Reads target; a null target returns false. If the animatable's d value is true it calls f()
     * and returns true.
     */
    suspend fun checkStateSuspend(): Boolean {
        val state = target as androidx.compose.animation.core.d_2?
        val running = state != null && (state.d as androidx.compose.runtime.b1_2).value as Boolean
        if (running) {
            state?.f()
        }
        return running
    }

    /**
     * Same check as checkStateSuspend, but against the animatable that animate stored in payload.
     */
    suspend fun checkStateSuspendAlt(): Boolean {
        val state = payload as androidx.compose.animation.core.d_2?
        val running = state != null && (state.d as androidx.compose.runtime.b1_2).value as Boolean
        if (running) {
            state?.f()
        }
        return running
    }

    /**
     * Builds a request for the given size, fixing the bitmap config and the RGB 565 flag. The
     * config falls back to ARGB_8888 when transformations exist and coil3.util.m_2.a does not
     * contain it. It also falls back when a2_2.o accepts it and either T4.i_2.f is false or
     * payload's a(size) rejects the size.
     */
    fun buildRequest(g: T4.g_2, size: coil3.size.i_2): T4.m_2 {
        val context = g.a
        val scale = g.p
        val precision = g.q
        val fileSystem = g.e
        val memoryCachePolicy = g.i
        val diskCachePolicy = g.j
        val networkCachePolicy = g.k
        val configKey = T4.i_2.b
        var config = a5.a_2.n(g, configKey) as Bitmap.Config?
        val allowRgb565Key = T4.i_2.g
        val allowRgb565 = a5.a_2.n(g, allowRgb565Key) as Boolean
        val transformationsKey = T4.h_2.a
        val configSupported = if ((a5.a_2.n(g, transformationsKey) as List<*>).isNotEmpty()) {
            ob.m_2.E(a5.a_2.n(g, configKey) as Bitmap.Config?, coil3.util.m_2.a)
        } else {
            true
        }
        val hardwareAllowed = !(a2_2.o(a5.a_2.n(g, configKey) as Bitmap.Config?) &&
                (a2_2.o(a5.a_2.n(g, configKey) as Bitmap.Config?) && !(a5.a_2.n(g, T4.i_2.f) as Boolean)
                        || !(payload as coil3.util.e_2).a(size)))
        if (!configSupported || !hardwareAllowed) {
            config = Bitmap.Config.ARGB_8888
        }
        // RGB 565 survives only with no transformations and a config other than ALPHA_8. For
        // example, true with one transformation becomes false.
        val safeAllow565 = allowRgb565 && (a5.a_2.n(g, transformationsKey) as List<*>).isEmpty() &&
                        config != Bitmap.Config.ALPHA_8

        val l = collections.view.B_2.z(collections.view.B_2.v(g.t.n.a, g.r.a))
        // The extras map is written only for values that changed; a null config removes the key
        // instead of storing null.
        if (config != a5.a_2.n(g, configKey) as Bitmap.Config?) {
            coil3.i_2.b
            if (config != null)
                l.put(configKey, config)
            else
                l.remove(configKey)
        }
        if (safeAllow565 != a5.a_2.n(g, allowRgb565Key) as Boolean) {
            coil3.i_2.b
            l.put(allowRgb565Key, safeAllow565)
        }

        val tags = coil3.j(com.google.android.gms.internal.play_billing.n0_2.F(l))
        val request = T4.m_2(
            context, size, scale, precision, null, fileSystem,
            memoryCachePolicy, diskCachePolicy, networkCachePolicy, tags)
        return request
    }

    /**
     * Returns the request unchanged unless a2_2.o accepts its config and payload's b() is false.
     * In that case it copies the extras with ARGB_8888 and rebuilds the request with every other
     * field kept.
     */
    fun withArgb8888Config(request: T4.m_2): T4.m_2 {

        var extra = request.j
        val configKey = T4.i_2.b
        if (!a2_2.o(a5.a_2.o(request, configKey) as Bitmap.Config?)
            || (payload as coil3.util.e_2).b()) return request

        val l = collections.view.B_2.z(extra.a)
        coil3.i_2.b
        l.put(configKey, Bitmap.Config.ARGB_8888)
        extra = coil3.j(com.google.android.gms.internal.play_billing.n0_2.F(l))

        return T4.m_2(
            request.a, request.b, request.c, request.d, request.e,
            request.f, request.g, request.h, request.i, extra)
    }

    /**
     * Throws when the key already has an entry holding values.
     */
    fun validateMultiValue(dynamicKey: androidx.compose.runtime.d0_2) {
        // No entry returns quietly. An entry that is not W.H_2 throws as well, even if it holds no
        // values.
        val groupEntry = (payload as W.L_2).g(dynamicKey) ?: return
        if (groupEntry !is W.H_2) {
            throw ClassCastException()
        }
        if (groupEntry.b > 0) {
            throw ClassCastException()
        }
    }

    /**
     * Writes consecutive entries until one with field number ≥ end, leaving that entry in payload
     * for the next call. For example, entries numbered 1, 3 and 7 with end 5 write 1 and 3.
     * Repeated fields write one tag per element. Groups write a start tag (wire type 3), then the
     * message, then an end tag (4).
     */
    fun writeUntil(end: Int, output: S7.o_2) {
        val iterator = target as Iterator<*>
        while (true) {
            // Null marks the end of the iterator, so further calls return at once.
            val entry = payload as Map.Entry<*, *>?
            if (entry == null || (entry.key as lc.l_2).b >= end) {
                return
            }
            val descriptor = (payload as Map.Entry<*, *>).key as lc.l_2
            val value = (payload as Map.Entry<*, *>).value
            lc.h_2.c
            val fieldType = descriptor.q
            val number = descriptor.b
            if (descriptor.X) {
                for (element in value as List<*>) {
                    if (fieldType == lc.K_2.GROUP) {
                        val message = element as lc.b_2
                        output.z(number, 3)
                        message.f(output)
                        output.z(number, 4)
                        continue
                    }
                    output.z(number, fieldType.q)
                    lc.h_2.k(output, fieldType, element)
                }
            } else if (fieldType == lc.K_2.GROUP) {
                val message = value as lc.b_2
                output.z(number, 3)
                message.f(output)
                output.z(number, 4)
            } else {
                output.z(number, fieldType.q)
                lc.h_2.k(output, fieldType, value)
            }
            // Advances to the next entry, or null when the iterator is exhausted.
            payload = if (iterator.hasNext()) iterator.next() as Map.Entry<*, *> else null
        }
    }

    /**
     * Puts the trigger's X → q pair into the stored array, then copies the array by index into two
     * parallel arrays. Index pairing keeps each source next to its timestamp. Both are saved in a
     * Bundle through P0.o.
     */
    fun saveUriTimestamps() {
        val scope = (payload as K0_2).b_3 as h0_2
        val storage = scope.Z
        h0_2.e(storage)
        val array = storage.d1()
        val trigger = target as zzoh
        array.put(trigger.X, trigger.q)
        val storage1 = scope.Z
        h0_2.e(storage1)
        val sources = IntArray(array.size())
        val timestamps = LongArray(array.size())
        for (index in 0 until array.size()) {
            sources[index] = array.keyAt(index)
            timestamps[index] = array.valueAt(index) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", sources)
        bundle.putLongArray("uriTimestamps", timestamps)
        storage1.P0.o(bundle)
    }

    /**
     * Turns a serialized annotation argument into a constant of the type chosen by the switch map
     * on value.X. The O0 flag selects the unsigned form for integer types. A null or unlisted type
     * fails with an error naming both types.
     */
    fun createConstantValue(v: xc.v_2, value: fc.e_2, nameResolver: hc.g_2): pc.g_2<*> {
        val isUnsigned = hc.e_2.P.d(value.O0)
        val type = value.X
        val typeIndex = if (type == null) -1
            else kotlin.reflect.jvm.internal.impl.serialization.deserialization.c_2.`$SwitchMap$fc$d_2`[type.ordinal]
        when (typeIndex) {
            1 -> {
                // Narrowing goes through Int, so Y = 300 becomes the byte 44.
                val byteValue = value.Y.toInt().toByte()
                return if (isUnsigned) pc.A_2(byteValue) else pc.d_2(byteValue)
            }
            2 -> {
                val char = value.Y.toInt().toChar()
                return pc.e_2(char)
            }
            3 -> {
                val shortValue = value.Y.toInt().toShort()
                return if (isUnsigned) pc.A_2(shortValue) else pc.x_2(shortValue)
            }
            4 -> {
                val intValue = value.Y.toInt()
                return if (isUnsigned) pc.A_2(intValue) else pc.l_2(intValue)
            }
            5 -> {
                val longValue = value.Y
                return if (isUnsigned) pc.A_2(longValue) else pc.v_2(longValue)
            }
            6 -> return pc.c_2(value.Z)
            7 -> return pc.c_2(value.H0)
            // Booleans come from Y: any nonzero value is true.
            8 -> return pc.c_2(value.Y != 0L)
            9 -> return pc.y_2(nameResolver.getString(value.I0))

            10 -> {
                return pc.u_2(
                    f8.b_2.j(nameResolver, value.J0),
                    value.N0
                )
            }

            11 -> {
                return pc.i_2(
                    f8.b_2.j(
                        nameResolver,
                        value.J0
                    ),
                    f8.b_2.m(nameResolver, value.K0)
                )
            }

            12 -> {
                val annotation = annotationContext(value.L0, nameResolver)
                return pc.a_2(
                    annotation
                )
            }

            // Arrays convert each element recursively, with the element type taken from the
            // module's c().e() for every element.
            13 -> {
                return pc.z_2(
                    value.M0.map {
                        val elementType = (target as Mb.B_2).c().e()
                        createConstantValue(elementType, it, nameResolver)
                    },
                    v
                )
            }

            else -> error("Unsupported annotation argument type: " + value.X + " (expected " + v + ")")
        }
    }

    /**
     * Resolves the annotation class through the module and notFoundClasses, then builds its
     * arguments by parameter name. Arguments whose name matches no constructor parameter are
     * dropped. Values whose type does not match become an error constant.
     */
    fun annotationContext(
        proto: fc.h_2,
        nameResolver: hc.g_2
    ): kotlin.reflect.jvm.internal.impl.descriptors.annotations.c_2 {
        val classId = f8.b_2.j(nameResolver, proto.X)
        val annotationClass = Mb.x_2.f(target as Mb.B_2, classId, payload as I4.n_2)

        var annotationArgs = ob.w_2.b as Map<kc.e_2, pc.g_2<*>>
        // Arguments are read only when the proto has some, yc.l_2.f rejects the class and the
        // class is an annotation class. Otherwise the empty map above is used.
        if (proto.Y.size != 0 && !yc.l_2.f(annotationClass)) {
            nc.d_2.a
            if (nc.d_2.m(annotationClass, Mb.g_2.ANNOTATION_CLASS)) {
                val constructor = ob.o_2.R0(annotationClass.u()) as Mb.e_2?
                if (constructor != null) {
                    val parameters = (constructor as kotlin.reflect.jvm.internal.impl.descriptors.impl.u_2).P()
                    val parameterByName = parameters.associateBy {
                        (it as kotlin.reflect.jvm.internal.impl.descriptors.impl.m_2).getName()
                    }
                    val list = ArrayList<nb.k_2<kc.e_2, pc.g_2<*>>>()
                    for (argument in proto.Y as Iterable<fc.f_2>) {
                        val parameter = parameterByName[f8.b_2.m(nameResolver, argument.X)] as Mb.X_2?
                        var entry: nb.k_2<kc.e_2, pc.g_2<*>>? = null
                        if (parameter != null) {
                            val name = f8.b_2.m(nameResolver, argument.X)
                            val parameterType =
                                (parameter as kotlin.reflect.jvm.internal.impl.descriptors.impl.S_2).getType()
                            val value = argument.Y
                            val constant = createConstantValue(parameterType, value, nameResolver)
                            var result: pc.g_2<*>? = null
                            if (isValueMatching(constant, parameterType, value)) {
                                result = constant
                            }
                            // Replaces a mismatched value with an error value that names the
                            // actual and expected types.
                            if (result == null) {
                                result = pc.k_2.b.create(
                                    "Unexpected argument value: actual type " + value.X
                                            + " != expected type " + parameterType
                                )
                            }
                            entry = nb.k_2(name, result)
                        }
                        if (entry != null) {
                            list.add(entry)
                        }
                    }
                    annotationArgs = collections.view.B_2.x(list)
                }
            }
        }

        return kotlin.reflect.jvm.internal.impl.descriptors.annotations.c_2(
            annotationClass.l(),
            annotationArgs,
            Mb.P_2.J)
    }

    /**
     * Checks a deserialized constant against the expected parameter type, recursing into arrays.
     */
    fun isValueMatching(g: pc.g_2<*>, expectedType: xc.v_2, ko: fc.e_2): Boolean {
        val module = target as Mb.B_2
        val type = ko.X
        val typeIndex = if (type == null) -1
            else kotlin.reflect.jvm.internal.impl.serialization.deserialization.c_2.`$SwitchMap$fc$d_2`[type.ordinal]
        // Every type other than 10 and 13 compares g.a(module) with the expected type.
        if (typeIndex != 10) {
            if (typeIndex != 13) {
                return g.a(module) == expectedType
            }
            // An array whose element count differs from the proto's raises an error. If the module
            // cannot give an element type, the check returns false.
            if (g !is pc.b_2 || (g.a as List<*>).size != ko.M0.size)
                error("Deserialized ArrayValue should have the same number of elements as the original array value: $g")
            val elementType = module.c().g(expectedType) ?: return false
            val elements = g.a as List<*>
            return elements.indices.all {
                val element = elements[it] as pc.g_2<*>
                val original = ko.M0[it] as fc.e_2
                isValueMatching(element, elementType, original)
            }
        }
        // Type 10 matches when the expected type's descriptor is not an Mb.f_2, or when i_2.b
        // accepts it with n_2.Q.
        val po = expectedType.x0().a() as? Mb.f_2 ?: return true
        kotlin.reflect.jvm.internal.impl.builtins.i_2.e
        if (kotlin.reflect.jvm.internal.impl.builtins.i_2.b(po, kotlin.reflect.jvm.internal.impl.builtins.n_2.Q)) {
            return true
        }
        return false
    }

    companion object {
        /**
         * Counts the rows needed for [itemCount] items laid out [spanCount] per row.
         */
        @JvmStatic
        fun computeRowCount(itemCount: Int, spanCount: Int): Int {
            // Counts full rows as the column counter reaches spanCount, then resets the counter.
            // With 0 items the result is 0.
            var column = 0
            var rows = 0
            for (index in 0 until itemCount) {
                column++
                if (column == spanCount) {
                    rows++
                    column = 0
                } else if (column > spanCount) {
                    rows++
                    column = 1
                }
            }
            // A partly filled last row counts as one: 7 items with span 3 give 2 full rows plus 1,
            // so 3.
            return if (column > 0) rows + 1 else rows
        }
    }

}
