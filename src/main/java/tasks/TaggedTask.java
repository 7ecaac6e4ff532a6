/*
 * A Runnable that carries four untyped object slots and an integer tag, and whose run() casts
 * those slots by tag to do one of many unrelated jobs. The jobs include loading several ad
 * formats, ad signal steps, starting a view animation, reading a cache entry over a binder,
 * posting a byte body over HTTP, releasing an AudioTrack, acting on a menu entry, and a set of
 * measurement-service jobs on upload batches, default event parameters, event bundling and trigger
 * URIs. Each constructor fixes which slot holds which object, and the branch for a tag expects
 * exactly those types; a mismatch throws ClassCastException before any work starts. Tags 13, 15
 * and 16 build a further TaggedTask or ServiceTask and queue it on the ServiceBinder, so those
 * jobs finish in a second runnable rather than inline.
 */
package tasks;

import app.multi.LoginMode;

import viewcompat.AnimationDispatcher;
import viewcompat.ViewAnimation;

import wrapper.WrappedObject;

import clock.HideState;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nonagon.signalgeneration.zzau;
import com.google.android.gms.ads.nonagon.signalgeneration.zzb;
import com.google.android.gms.ads.nonagon.signalgeneration.zzv;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.common.internal.o_2;
import com.google.android.gms.internal.ads.Ad;
import com.google.android.gms.internal.ads.BJ;
import com.google.android.gms.internal.ads.Ba_2;
import com.google.android.gms.internal.ads.Dw;
import com.google.android.gms.internal.ads.FJ;
import com.google.android.gms.internal.ads.Fd;
import com.google.android.gms.internal.ads.JJ;
import com.google.android.gms.internal.ads.Nc_2;
import com.google.android.gms.internal.ads.Wm;
import com.google.android.gms.internal.ads.Zs;
import com.google.android.gms.internal.ads.cj;
import com.google.android.gms.internal.ads.d6_2;
import com.google.android.gms.internal.ads.h6_2;
import com.google.android.gms.internal.ads.i6_2;
import com.google.android.gms.internal.ads.j6_2;
import com.google.android.gms.internal.ads.k6_2;
import com.google.android.gms.internal.ads.n6_2;
import com.google.android.gms.internal.ads.ow;
import com.google.android.gms.internal.ads.rk;
import com.google.android.gms.internal.ads.s5_2;
import com.google.android.gms.internal.ads.ue;
import com.google.android.gms.internal.ads.v5_2;
import com.google.android.gms.internal.ads.zzbaq;
import com.google.android.gms.internal.ads.zzbat;
import com.google.android.gms.internal.ads.zzbyi;
import com.google.android.gms.internal.measurement.E1;
import com.google.android.gms.internal.measurement.N_2;
import com.google.android.gms.internal.measurement.c2_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.zzmr;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzbg;
import com.google.android.gms.measurement.internal.zzom;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzoq;
import com.google.android.gms.measurement.internal.zzr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import menu.MenuEntry;
import menu.MenuInfo;
import menu.MenuModel;
import menu.MenuPopup;

import analytics.FeatureFlags;
import analytics.MeasurementUtils;
import analytics.BatchCallback;
import analytics.ClassLoaderKey;
import analytics.AppEventQueue;
import analytics.TriggerUrisCallback;
import analytics.UploadBatchesCallback;
import analytics.ServiceBinder;
import app.dispatch5.AppMeasurementImpl;
import analytics.EventDatabase;
import app.dispatch5.AppServiceHolder;
import analytics.EventParams;
import analytics.EventBundleSource;
import analytics.MeasurementLog;
import app.dispatch5.MeasurementService;
import analytics.BatchRecord;
import analytics.FlagDefinitions;

import availability.PlayServicesCheck;

import callbacks.CompletionCallback;

import handlers.HandlerCallback;

import remote.ServiceTask;

/**
 * Every field is final and set once by a constructor, so an instance is fixed when built and can
 * be handed to a queue or executor and run later.
 */
public final class TaggedTask implements Runnable {

    /**
     * Picks the branch in run(): 0 to 21 each have their own branch, and any other value, negative
     * ones included, falls through to the default app open ad load.
     */
    public final int tag;

    /**
     * The meaning of each slot depends on the tag; for the ad loads, first is the Context, second
     * the ad unit id, third the request and fourth the load callback.
     */
    public final Object first;

    public final Object third;

    public final Object second;

    public final Object fourth;

    /**
     * Stores the arguments into the slots of the same name; a tag chosen here must match the types
     * its run() branch casts the slots to.
     */
    public TaggedTask(Object first, Object second, Object third, Object fourth, int tag) {
        this.tag = tag;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Runs for tag 17, which is queued by case 13 through the six-argument constructor, so fourth
     * holds the ServiceBinder, first the event, second the app id and third the receiver.
     */
    private final void bundleEventOnService() {
        N_2 receiver = (N_2) this.third;
        ServiceBinder serviceBinder = (ServiceBinder) this.fourth;
        // Starts as null so that both the not-connected path and the RemoteException path send
        // null to the receiver from the finally block.
        byte[] bundled = null;
        try {
            FeatureFlags featureFlags = serviceBinder.service;
            // A null service means no connection to the remote service, and the event is logged as
            // discarded rather than retried.
            if (featureFlags != null) {
                bundled = featureFlags.bundleEvent((zzbg) this.first, (String) this.second);
                // Reached only when bundleEvent returned without throwing, so a failed remote call
                // skips it.
                serviceBinder.markServiceUsed();
            } else {
                MeasurementLog log = ((AppMeasurementImpl) serviceBinder.delegate).logger;
                AppMeasurementImpl.requireActive(log);
                log.error.log("Discarding data. Failed to send event to service to bundle");
            }
        } catch (RemoteException e) {
            MeasurementLog log = ((AppMeasurementImpl) serviceBinder.delegate).logger;
            AppMeasurementImpl.requireActive(log);
            log.error.logValue(e, "Failed to send event to the service to bundle");
        } finally {
            // The receiver always gets an answer, null when nothing was bundled.
            MeasurementUtils utils = ((AppMeasurementImpl) serviceBinder.delegate).utils;
            AppMeasurementImpl.requireReady(utils);
            utils.sendBytes(receiver, bundled);
        }
    }

    /**
     * Runs for tag 18 while holding the monitor of the shared AtomicReference, which is also
     * handed to the TriggerUrisCallback that receives the result.
     */
    private final void requestTriggerUris() {
        ServiceBinder serviceBinder = (ServiceBinder) this.first;
        AtomicReference atomicReference = (AtomicReference) this.second;
        synchronized (atomicReference) {
            try {
                FeatureFlags featureFlags = serviceBinder.service;
                if (featureFlags != null) {
                    // The request reaches the remote service only when it is connected; the bundle
                    // in fourth and the zzr in third are passed through unchanged.
                    featureFlags.getTriggerUris((zzr) this.third, (Bundle) this.fourth, new TriggerUrisCallback(serviceBinder, atomicReference));
                    serviceBinder.markServiceUsed();
                } else {
                    MeasurementLog log = ((AppMeasurementImpl) serviceBinder.delegate).logger;
                    AppMeasurementImpl.requireActive(log);
                    log.error.log("Failed to request trigger URIs; not connected to service");
                }
            } catch (RemoteException e) {
                MeasurementLog log = ((AppMeasurementImpl) serviceBinder.delegate).logger;
                AppMeasurementImpl.requireActive(log);
                log.error.logValue(e, "Failed to request trigger URIs; remote exception");
                // No callback will arrive after a RemoteException, so notifyAll wakes any thread
                // waiting on the same reference instead of leaving it blocked until its own
                // timeout.
                atomicReference.notifyAll();
            }
        }
    }

    /**
     * Runs for tag 19 with the same locking and wake-up scheme as requestTriggerUris, but passes
     * the zzoo options in fourth and an UploadBatchesCallback.
     */
    private final void requestUploadBatches() {
        ServiceBinder serviceBinder = (ServiceBinder) this.first;
        AtomicReference atomicReference = (AtomicReference) this.second;
        synchronized (atomicReference) {
            try {
                FeatureFlags featureFlags = serviceBinder.service;
                if (featureFlags != null) {
                    featureFlags.getUploadBatches((zzr) this.third, (zzoo) this.fourth, new UploadBatchesCallback(serviceBinder, atomicReference));
                    serviceBinder.markServiceUsed();
                } else {
                    MeasurementLog log = ((AppMeasurementImpl) serviceBinder.delegate).logger;
                    AppMeasurementImpl.requireActive(log);
                    log.error.log("[sgtm] Failed to get upload batches; not connected to service");
                }
            } catch (RemoteException e) {
                MeasurementLog log = ((AppMeasurementImpl) serviceBinder.delegate).logger;
                AppMeasurementImpl.requireActive(log);
                log.error.logValue(e, "[sgtm] Failed to get upload batches; remote exception");
                // Wakes threads waiting on the reference, as the UploadBatchesCallback will not
                // run after the remote call threw.
                atomicReference.notifyAll();
            }
        }
    }

    // Runs the task selected by the tag given at construction.
    @Override
    public final void run() {
        // Tags 0 to 2 are checked by the if chain, and every other tag goes to the switch below.
        int taskTag = this.tag;
        // Tag 0 loads an interstitial ad; an IllegalStateException is passed to Nc_2 with the
        // label "InterstitialAd.load" and not rethrown, so run() returns normally.
        if (taskTag == 0) {
            InterstitialAdLoadCallback interstitialAdLoadCallback = (InterstitialAdLoadCallback) this.fourth;
            AdRequest adRequest = (AdRequest) this.third;
            Context context = (Context) this.first;
            String adUnitId = (String) this.second;
            try {
                new Ba_2(context, adUnitId).a(adRequest.zza(), interstitialAdLoadCallback);
                return;
            } catch (IllegalStateException e) {
                Nc_2.a(context).b("InterstitialAd.load", e);
                return;
            }
        } else if (taskTag == 1) {
            // Tag 1 returns without doing anything if generator.b.zzc accepts the request key or
            // generator.a() is true; the check runs before the context is wrapped.
            zzb generator = (zzb) this.first;
            String requestKey = (String) this.second;
            zzau signalTask = (zzau) this.third;
            zzbyi callback = (zzbyi) this.fourth;
            if (generator.b.zzc(requestKey) || generator.a()) {
                return;
            }
            Context context = generator.a;
            // The context is wrapped in a WrappedObject before it is passed to zze, together with
            // the callback and a null third argument.
            signalTask.zze(new WrappedObject(context), callback, null);
        } else if (taskTag == 2) {
            // Tag 2 calls c on the same wm twice, first with the "to" queue and then with the "of"
            // queue, so the "to" entries are always handled first.
            zzv signalHandler = (zzv) this.first;
            Wm wm = (Wm) this.second;
            ArrayDeque toQueue = (ArrayDeque) this.third;
            ArrayDeque ofQueue = (ArrayDeque) this.fourth;
            signalHandler.c(wm, toQueue, "to");
            signalHandler.c(wm, ofQueue, "of");
        } else {
            switch (taskTag) {
                // Case 3 casts the request to AdManagerAdRequest outside the try block, so a plain
                // AdRequest in this slot throws ClassCastException instead of being reported under
                // "RewardedAd.loadAdManager".
                case 3: {
                    RewardedAdLoadCallback rewardedAdLoadCallback = (RewardedAdLoadCallback) this.fourth;
                    AdRequest adRequest = (AdManagerAdRequest) this.third;
                    Context context = (Context) this.first;
                    String adUnitId = (String) this.second;
                    try {
                        new Ad(context, adUnitId).a(adRequest.zza(), rewardedAdLoadCallback);
                        return;
                    } catch (IllegalStateException e) {
                        Nc_2.a(context).b("RewardedAd.loadAdManager", e);
                        return;
                    }
                }
                // Case 4 differs from case 3 only in accepting any AdRequest and in the label
                // passed to Nc_2.
                case 4: {
                    RewardedAdLoadCallback rewardedAdLoadCallback = (RewardedAdLoadCallback) this.fourth;
                    AdRequest adRequest = (AdRequest) this.third;
                    Context context = (Context) this.first;
                    String adUnitId = (String) this.second;
                    try {
                        new Ad(context, adUnitId).a(adRequest.zza(), rewardedAdLoadCallback);
                        return;
                    } catch (IllegalStateException e) {
                        Nc_2.a(context).b("RewardedAd.load", e);
                        return;
                    }
                }
                // Case 5 loads a rewarded interstitial ad and requires an AdManagerAdRequest, with
                // the cast also outside the try block.
                case 5: {
                    RewardedInterstitialAdLoadCallback rewardedInterstitialAdLoadCallback = (RewardedInterstitialAdLoadCallback) this.fourth;
                    AdRequest adRequest = (AdManagerAdRequest) this.third;
                    Context context = (Context) this.first;
                    String adUnitId = (String) this.second;
                    try {
                        new Fd(context, adUnitId).a(adRequest.zza(), rewardedInterstitialAdLoadCallback);
                        return;
                    } catch (IllegalStateException e) {
                        Nc_2.a(context).b("RewardedInterstitialAdManager.load", e);
                        return;
                    }
                }
                // Case 6 is case 5 for a plain AdRequest, reported under
                // "RewardedInterstitialAd.load".
                case 6: {
                    RewardedInterstitialAdLoadCallback rewardedInterstitialAdLoadCallback = (RewardedInterstitialAdLoadCallback) this.fourth;
                    AdRequest adRequest = (AdRequest) this.third;
                    Context context = (Context) this.first;
                    String adUnitId = (String) this.second;
                    try {
                        new Fd(context, adUnitId).a(adRequest.zza(), rewardedInterstitialAdLoadCallback);
                        return;
                    } catch (IllegalStateException e) {
                        Nc_2.a(context).b("RewardedInterstitialAd.load", e);
                        return;
                    }
                }
                case 7:
                    // dispatchStart runs before the ValueAnimator starts, so the dispatch has
                    // already happened when the animator begins.
                    AnimationDispatcher.dispatchStart((View) this.first, (ViewAnimation) this.second, (LoginMode) this.third);
                    ((ValueAnimator) this.fourth).start();
                    return;
                // Case 8 fetches a cache entry from a binder service and hands the outcome to
                // cacheResult: a failed lookup, an empty entry or an unreadable stream goes to d,
                // and success goes to a.
                case 8: {
                    ue cacheResult = (j6_2) this.fourth;
                    h6_2 cacheClient = (h6_2) this.second;
                    Zs zs = (Zs) this.first;
                    try {
                        s5_2 cacheService = (i6_2) cacheClient.getService();
                        // The boolean from b() only chooses the transaction code sent to q, 2 when
                        // true and 1 when false; the request parcel and reply handling are
                        // otherwise the same.
                        boolean useAlternate = cacheClient.b();
                        zzbat cacheRequest = (zzbat) this.third;
                        zzbaq entry;
                        if (useAlternate) {
                            Parcel data = cacheService.n();
                            v5_2.c(data, cacheRequest);
                            Parcel reply = cacheService.q(2, data);
                            // The entry is read out of the reply before recycle(), since the reply
                            // must not be read after it goes back to the pool.
                            entry = (zzbaq) v5_2.b(reply, zzbaq.CREATOR);
                            reply.recycle();
                        } else {
                            Parcel data = cacheService.n();
                            v5_2.c(data, cacheRequest);
                            Parcel reply = cacheService.q(1, data);
                            entry = (zzbaq) v5_2.b(reply, zzbaq.CREATOR);
                            reply.recycle();
                        }
                        // An entry without contents fails cacheResult with a RuntimeException and
                        // calls r on zs.Y, then stops before any stream is opened.
                        if (!entry.zza()) {
                            cacheResult.d(new RuntimeException("No entry contents."));
                            ((E1) zs.Y).r();
                            return;
                        }
                        ParcelFileDescriptor.AutoCloseInputStream contents = entry.d();
                        k6_2 inputStream = new k6_2(zs, contents);
                        try {
                            // One byte is read to prove the stream has data and then pushed back
                            // with unread, so the consumer still receives the whole stream from
                            // its first byte.
                            int read = inputStream.read();
                            if (read == -1) {
                                throw new IOException("Unable to read from cache.");
                            }
                            inputStream.unread(read);
                        } catch (IOException readError) {
                            // On a read failure the descriptor stream is closed; an error from
                            // close is attached to the read error as suppressed, and the read
                            // error is what gets rethrown.
                            try {
                                contents.close();
                            } catch (IOException closeError) {
                                readError.addSuppressed(closeError);
                            }
                            throw readError;
                        }
                        boolean cachedFlag;
                        // The q and Y fields are each read under the entry's monitor, while d0()
                        // and b0() are called without it.
                        synchronized (entry) {
                            cachedFlag = entry.q;
                        }
                        boolean extraFlag = entry.d0();
                        long entryValue;
                        synchronized (entry) {
                            entryValue = entry.Y;
                        }
                        boolean lastFlag = entry.b0();
                        cacheResult.a(new n6_2(inputStream, cachedFlag, extraFlag, entryValue, lastFlag));
                        return;
                    } catch (IOException | RemoteException e) {
                        zzo.zzg("Unable to obtain a cache service instance.", e);
                        cacheResult.d(e);
                        ((E1) zs.Y).r();
                        return;
                    }
                }
                // Case 9 POSTs the byte body in fourth to the URL in second and completes
                // completionCallback with success or with the exception.
                case 9: {
                    byte[] body = (byte[]) this.fourth;
                    Dw dw = (Dw) this.first;
                    String url = (String) this.second;
                    CompletionCallback completionCallback = (CompletionCallback) this.third;
                    // getClass() throws NullPointerException when dw is null, which stops the task
                    // before a connection is opened.
                    dw.getClass();
                    HttpURLConnection httpURLConnection = null;
                    try {
                        httpURLConnection = (HttpURLConnection) URI.create(url).toURL().openConnection();
                        // The listener wraps the connection, so cancelling completionCallback can
                        // reach this request while it is still in progress.
                        completionCallback.addCancellationListener(new cj(23, httpURLConnection), dw.a);
                        httpURLConnection.setRequestProperty("User-Agent", dw.b);
                        // One value narrowed to int sets both the connect timeout and the read
                        // timeout, in milliseconds as HttpURLConnection expects.
                        int timeout = (int) dw.c;
                        httpURLConnection.setConnectTimeout(timeout);
                        httpURLConnection.setReadTimeout(timeout);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setRequestProperty("Content-Type", "application/x-protobuf");
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        // try-with-resources closes the buffered stream, which flushes the body
                        // before getResponseCode() is called.
                        try (OutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {
                            bufferedOutputStream.write(body);
                        }
                        // A status below 400 reads the normal stream and 400 or above the error
                        // stream; both lead to success, so only the choice of stream depends on
                        // the status.
                        InputStream responseStream = httpURLConnection.getResponseCode() < 400
                                ? httpURLConnection.getInputStream()
                                : httpURLConnection.getErrorStream();
                        // The response is drained and discarded.
                        try (InputStream inputStream = responseStream;
                             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                            // getErrorStream() can return null when the server sent no body, and
                            // then nothing is read.
                            if (inputStream != null) {
                                // The body is copied in 4096-byte chunks until read() returns -1.
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    byteArrayOutputStream.write(buffer, 0, read);
                                }
                                byteArrayOutputStream.toByteArray();
                            }
                        }
                        // Reached only after the body was written and the response stream closed
                        // without an exception.
                        completionCallback.set(new rk(29, (byte) 0));
                    } catch (SocketTimeoutException e) {
                        String message = e.getMessage();
                        // The capacity adds 9, the length of "Timeout: ", to the message length; a
                        // null message becomes the text "null", giving "Timeout: null".
                        StringBuilder sb = new StringBuilder(String.valueOf(message).length() + 9);
                        sb.append("Timeout: ");
                        sb.append(message);
                        completionCallback.setException(new TimeoutException(sb.toString()));
                    } catch (Throwable th) {
                        // Any other Throwable, including Errors, fails the callback instead of
                        // escaping run().
                        completionCallback.setException(th);
                    } finally {
                        if (httpURLConnection != null) {
                            // Disconnects on every path once a connection was opened, including
                            // after a failure.
                            httpURLConnection.disconnect();
                        }
                    }
                    return;
                }
                // Case 10 flushes and then releases the AudioTrack, reports the outcome to the
                // listener, and updates the count shared through JJ.
                case 10: {
                    AudioTrack audioTrack = (AudioTrack) this.first;
                    ow listener = (ow) this.second;
                    Handler handler = (Handler) this.third;
                    BJ bj = (BJ) this.fourth;
                    try {
                        audioTrack.flush();
                        audioTrack.release();
                    } catch (Throwable th) {
                        // The FJ is posted only when there is a listener and the handler's looper
                        // thread is still alive, so nothing is posted to a dead thread; 1 is used
                        // after a failure and 0 after success.
                        if (listener != null && handler.getLooper().getThread().isAlive()) {
                            handler.post(new FJ(listener, bj, 1));
                        }
                        // Under the JJ.e0 lock, g0 is decremented once on each path; when it
                        // reaches zero, shutdown() is called on f0 and the field is cleared, so
                        // the next user must create a new one.
                        synchronized (JJ.e0) {
                            if (--JJ.g0 == 0) {
                                JJ.f0.shutdown();
                                JJ.f0 = null;
                            }
                        }
                        // The failure is rethrown only after the listener post and the count
                        // update, so neither step is skipped when release throws.
                        throw th;
                    }
                    if (listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new FJ(listener, bj, 0));
                    }
                    synchronized (JJ.e0) {
                        if (--JJ.g0 == 0) {
                            JJ.f0.shutdown();
                            JJ.f0 = null;
                        }
                    }
                    return;
                }
                // Case 11 closes any open menu from the MenuInfo, then performs the entry's action
                // if it is enabled and has a submenu.
                case 11: {
                    MenuPopup menuPopup = (MenuPopup) ((HandlerCallback) this.fourth).popup;
                    MenuEntry menuEntry = (MenuEntry) this.second;
                    MenuInfo menuInfo = (MenuInfo) this.first;
                    if (menuInfo != null) {
                        // closeImmediately is set only for the duration of menu.close(false) and
                        // reset right after, so later closes behave normally.
                        menuPopup.closeImmediately = true;
                        menuInfo.menu.close(false);
                        menuPopup.closeImmediately = false;
                    }
                    if (menuEntry.isEnabled() && menuEntry.hasSubMenu()) {
                        ((MenuModel) this.third).performItemAction(menuEntry, null, 4);
                        return;
                    }
                    return;
                }
                // Case 12 gathers the queued upload batches for one app, skips those that are in
                // backoff or waiting for a retry, rewrites each payload, and sends the list to
                // batchCallback.
                case 12: {
                    AppServiceHolder appServiceHolder = (AppServiceHolder) this.first;
                    String appId = (String) this.second;
                    zzoo uploadOptions = (zzoo) this.third;
                    BatchCallback batchCallback = (BatchCallback) this.fourth;
                    MeasurementService measurementService = appServiceHolder.service;
                    // These checks run before the database is touched, so the service must be up,
                    // on its worker thread and ready.
                    measurementService.checkUp();
                    measurementService.worker().checkOnWorker();
                    measurementService.ensureReady();
                    EventDatabase eventDatabase = measurementService.database;
                    MeasurementService.checkRegistered(eventDatabase);
                    // The number of rows loaded is capped by the MAX_BATCH_COUNT flag.
                    List<BatchRecord> batchRecords = eventDatabase.loadUploadBatches(appId, uploadOptions, (Integer) FlagDefinitions.MAX_BATCH_COUNT.get(null));
                    ArrayList uploadBatches = new ArrayList();
                    for (BatchRecord batchRecord : batchRecords) {
                        String batchUrl = batchRecord.url;
                        long lastUploadMillis = batchRecord.lastUploadMillis;
                        long rowId = batchRecord.rowId;
                        // A destination in backoff skips the batch; this check runs before the
                        // retry check.
                        if (!measurementService.canUploadTo(appId, batchUrl)) {
                            measurementService.log().verbose.logTriple("[sgtm] batch skipped due to destination in backoff. appId, rowId, url", appId, Long.valueOf(rowId), batchRecord.url);
                        } else {
                            int retryCount = batchRecord.retryCount;
                            // A batch with no retries yet is sent at once; a retried one is
                            // skipped if its retry count is above MAX_RETRY_COUNT or its delay has
                            // not passed.
                            if (retryCount > 0) {
                                if (retryCount > ((Integer) FlagDefinitions.MAX_RETRY_COUNT.get(null)).intValue()) {
                                    measurementService.log().verbose.logTriple("[sgtm] batch skipped waiting for next retry. appId, rowId, lastUploadMillis", appId, Long.valueOf(rowId), Long.valueOf(lastUploadMillis));
                                    continue;
                                }
                                // For example, with a base of 1000 ms and retryCount 3, the delay
                                // is 1000 × (1 << 2) = 4000 ms, unless RETRY_MAX_MILLIS is
                                // smaller.
                                long baseDelay = ((Long) FlagDefinitions.RETRY_BASE_MILLIS.get(null)).longValue();
                                // Exponential backoff, capped by the maximum delay.
                                long delay = Math.min(baseDelay * (1L << (retryCount - 1)), ((Long) FlagDefinitions.RETRY_MAX_MILLIS.get(null)).longValue());
                                ((HideState) measurementService.clock()).getClass();
                                // The batch is skipped while now is before lastUploadMillis plus
                                // the delay; on an equal or later time it is sent.
                                if (System.currentTimeMillis() < delay + lastUploadMillis) {
                                    measurementService.log().verbose.logTriple("[sgtm] batch skipped waiting for next retry. appId, rowId, lastUploadMillis", appId, Long.valueOf(rowId), Long.valueOf(lastUploadMillis));
                                    continue;
                                }
                            }
                            Bundle bundle = new Bundle();
                            // Each stored header becomes a string entry of the Bundle that travels
                            // with the batch.
                            for (Map.Entry<String, String> entry : batchRecord.headers.entrySet()) {
                                bundle.putString(entry.getKey(), entry.getValue());
                            }
                            long batchRowId = batchRecord.rowId;
                            zzom uploadBatch = new zzom(batchRowId, batchRecord.payload.a(), batchRecord.url, bundle, batchRecord.type.id, batchRecord.createdMillis, "");
                            try {
                                // The payload is parsed into a builder, and each inner element is
                                // rebuilt with f0 given the current time and written back at the
                                // same index.
                                c2_2 batchBuilder = (f1_2) AppEventQueue.mergeFrom(g1_2.w(), uploadBatch.q);
                                for (int index = 0; index < ((g1_2) batchBuilder.q).q(); index++) {
                                    c2_2 bundleBuilder = (h1_2) ((g1_2) batchBuilder.q).r(index).i();
                                    ((HideState) measurementService.clock()).getClass();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    bundleBuilder.b();
                                    ((i1_2) bundleBuilder.q).f0(currentTimeMillis);
                                    batchBuilder.b();
                                    ((g1_2) batchBuilder.q).y(index, (i1_2) bundleBuilder.f());
                                }
                                // The rebuilt bytes replace the payload that was read from the
                                // database.
                                uploadBatch.q = ((g1_2) batchBuilder.f()).a();
                                // Level 2 is Log.VERBOSE, so the readable description is built
                                // only when verbose logging is enabled for the tag.
                                if (Log.isLoggable(measurementService.log().tag(), 2)) {
                                    AppEventQueue appEventQueue = measurementService.eventQueue;
                                    MeasurementService.checkRegistered(appEventQueue);
                                    uploadBatch.I0 = appEventQueue.describe((g1_2) batchBuilder.f());
                                }
                            } catch (zzmr e) {
                                // A payload that fails to parse is left out of the result with a
                                // warning, and the loop goes on with the next batch.
                                measurementService.log().warn.logValue(appId, "Failed to parse queued batch. appId");
                                continue;
                            }
                            uploadBatches.add(uploadBatch);
                        }
                    }
                    // The list can be empty, and it is still sent to the callback.
                    zzoq uploadResult = new zzoq(uploadBatches);
                    try {
                        batchCallback.onBatches(uploadResult);
                        measurementService.log().verbose.logPair("[sgtm] Sending queued upload batches to client. appId, count", appId, Integer.valueOf(uploadBatches.size()));
                        return;
                    } catch (RemoteException e) {
                        measurementService.log().error.logPair("[sgtm] Failed to return upload batches for app", appId, e);
                        return;
                    }
                }
                // Case 13 queues the event for bundling on the remote service, or answers at once
                // with an empty array if Play services is not available at the required version.
                case 13: {
                    ServiceBinder serviceBinder = ((AppMeasurementDynamiteService) this.fourth).b.serviceBinder();
                    N_2 receiver = (N_2) this.first;
                    zzbg event = (zzbg) this.third;
                    String appId = (String) this.second;
                    // Must run on the worker thread after initialization, before the availability
                    // check and the queueing.
                    serviceBinder.checkOnWorker();
                    serviceBinder.checkInitialized();
                    AppMeasurementImpl measurement = (AppMeasurementImpl) serviceBinder.delegate;
                    MeasurementUtils availabilityUtils = measurement.utils;
                    AppMeasurementImpl.requireReady(availabilityUtils);
                    if (PlayServicesCheck.INSTANCE.checkAvailability(((AppMeasurementImpl) availabilityUtils.delegate).context, 12451000) != 0) {
                        MeasurementLog log = measurement.logger;
                        AppMeasurementImpl.requireActive(log);
                        log.warn.log("Not bundling data. Service unavailable or out of date");
                        MeasurementUtils utils = measurement.utils;
                        AppMeasurementImpl.requireReady(utils);
                        // An empty array here, unlike the null sent by tag 17 on failure, tells
                        // the receiver that bundling was skipped before any attempt.
                        utils.sendBytes(receiver, new byte[0]);
                        return;
                    }
                    // Through the six-argument constructor, serviceBinder lands in fourth, the
                    // event in first, appId in second and the receiver in third, which is the
                    // layout bundleEventOnService reads.
                    serviceBinder.queueTask(new TaggedTask(serviceBinder, event, appId, receiver, 17, false));
                    return;
                }
                // Case 14 stores or clears the app's default event parameters and then, under the
                // conditions below, backfills them into stored events.
                case 14: {
                    AppServiceHolder appServiceHolder = (AppServiceHolder) this.first;
                    Bundle bundle = (Bundle) this.third;
                    String appId = (String) this.second;
                    zzr appInfo = (zzr) this.fourth;
                    MeasurementService measurementService = appServiceHolder.service;
                    boolean clearWhenEmpty = measurementService.config().isEnabled(null, FlagDefinitions.CLEAR_EMPTY_DEFAULT_PARAMS);
                    // An empty bundle deletes the app's row only when CLEAR_EMPTY_DEFAULT_PARAMS
                    // is on; with the flag off, the empty bundle is saved like any other.
                    if (bundle.isEmpty() && clearWhenEmpty) {
                        EventDatabase eventDatabase = measurementService.database;
                        MeasurementService.checkRegistered(eventDatabase);
                        eventDatabase.checkOnWorker();
                        eventDatabase.checkInitialized();
                        try {
                            eventDatabase.getDatabase().execSQL("delete from default_event_params where app_id=?", new String[]{appId});
                            return;
                        } catch (SQLiteException e) {
                            MeasurementLog clearLog = ((AppMeasurementImpl) eventDatabase.delegate).logger;
                            AppMeasurementImpl.requireActive(clearLog);
                            clearLog.error.logValue(e, "Error clearing default event params");
                            return;
                        }
                    }
                    EventDatabase paramsDatabase = measurementService.database;
                    MeasurementService.checkRegistered(paramsDatabase);
                    AppMeasurementImpl measurement = (AppMeasurementImpl) paramsDatabase.delegate;
                    paramsDatabase.checkOnWorker();
                    paramsDatabase.checkInitialized();
                    AppMeasurementImpl paramsOwner = (AppMeasurementImpl) paramsDatabase.delegate;
                    // Wraps the bundle in an EventParams under the name "dep" with zero times, so
                    // it can be serialized by the event queue.
                    EventParams eventParams = new EventParams(paramsOwner, "", appId, "dep", 0L, 0L, bundle);
                    AppEventQueue appEventQueue = paramsDatabase.owner.eventQueue;
                    MeasurementService.checkRegistered(appEventQueue);
                    byte[] parameters = appEventQueue.toProto(eventParams).a();
                    MeasurementLog log = measurement.logger;
                    AppMeasurementImpl.requireActive(log);
                    log.verbose.logPair("Saving default event parameters, appId, data size", appId, Integer.valueOf(parameters.length));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("app_id", appId);
                    contentValues.put("parameters", parameters);
                    try {
                        // Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that
                        // conflicts is replaced; a return of -1 is logged, and the steps below
                        // still run.
                        if (paramsDatabase.getDatabase().insertWithOnConflict("default_event_params", null, contentValues, 5) == -1) {
                            AppMeasurementImpl.requireActive(log);
                            log.error.logValue(MeasurementLog.safeId(appId), "Failed to insert default event parameters (got -1). appId");
                        }
                    } catch (SQLiteException e) {
                        AppMeasurementImpl.requireActive(log);
                        log.error.logPair("Error storing default event parameters. appId", MeasurementLog.safeId(appId), e);
                    }
                    EventDatabase backfillDatabase = measurementService.database;
                    MeasurementService.checkRegistered(backfillDatabase);
                    // The f1 of the app info is the lower bound for the events counted by both
                    // queries.
                    long timestamp = appInfo.f1;
                    // Backfill only when the only events since the timestamp are internal ones.
                    try {
                        // In LIKE, '!' escapes '_', so '!_%' matches names that start with a
                        // literal underscore; without the escape, '_' would match any one
                        // character. The task returns if any event without that prefix exists, or
                        // if none with it exists.
                        if (backfillDatabase.queryLong("select count(*) from raw_events where app_id=? and timestamp >= ? and name not like '!_%' escape '!' limit 1;", new String[]{appId, String.valueOf(timestamp)}, 0L) > 0L
                                || backfillDatabase.queryLong("select count(*) from raw_events where app_id=? and timestamp >= ? and name like '!_%' escape '!' limit 1;", new String[]{appId, String.valueOf(timestamp)}, 0L) <= 0L) {
                            return;
                        }
                    } catch (SQLiteException e) {
                        MeasurementLog backfillLog = ((AppMeasurementImpl) backfillDatabase.delegate).logger;
                        AppMeasurementImpl.requireActive(backfillLog);
                        backfillLog.error.logValue(e, "Error checking backfill conditions");
                        return;
                    }
                    EventDatabase targetDatabase = measurementService.database;
                    MeasurementService.checkRegistered(targetDatabase);
                    // Reached only when the counts allow it and neither query threw.
                    targetDatabase.backfillDefaultParams(appId, timestamp, null, bundle);
                    return;
                }
                // Case 15 queues a ServiceTask carrying the AtomicReference, both strings and app
                // info from buildAppInfo(false).
                case 15: {
                    String firstString = (String) this.second;
                    String secondString = (String) this.third;
                    ServiceBinder serviceBinder = ((AppMeasurementImpl) ((ClassLoaderKey) this.fourth).delegate).serviceBinder();
                    AtomicReference atomicReference = (AtomicReference) this.first;
                    // The worker and initialization checks come before buildAppInfo and queueTask.
                    serviceBinder.checkOnWorker();
                    serviceBinder.checkInitialized();
                    serviceBinder.queueTask(new ServiceTask(serviceBinder, atomicReference, firstString, secondString, serviceBinder.buildAppInfo(false)));
                    return;
                }
                // Case 16 queues a ServiceTask that carries the receiver instead of a reference,
                // with code 7 and app info built first.
                case 16: {
                    ServiceBinder serviceBinder = ((AppMeasurementDynamiteService) this.fourth).b.serviceBinder();
                    N_2 receiver = (N_2) this.first;
                    String firstString = (String) this.second;
                    String secondString = (String) this.third;
                    serviceBinder.checkOnWorker();
                    serviceBinder.checkInitialized();
                    zzr appInfo = serviceBinder.buildAppInfo(false);
                    serviceBinder.queueTask(new ServiceTask(serviceBinder, firstString, secondString, appInfo, receiver, 7));
                    return;
                }
                // Tags 17, 18 and 19 run the private helpers above.
                case 17:
                    bundleEventOnService();
                    return;
                case 18:
                    requestTriggerUris();
                    return;
                case 19:
                    requestUploadBatches();
                    return;
                // Case 20 builds an event with origin "auto" stamped with the current time and
                // logs it for the app id in second.
                case 20: {
                    MeasurementService measurementService = ((EventBundleSource) this.fourth).service;
                    MeasurementUtils utils = measurementService.utils();
                    ((HideState) measurementService.clock()).getClass();
                    long currentTimeMillis = System.currentTimeMillis();
                    String appId = (String) this.second;
                    zzbg event = utils.createEvent((String) this.first, (Bundle) this.third, "auto", currentTimeMillis, false);
                    // The event passes through o_2.i before it is logged.
                    o_2.i(event);
                    measurementService.logEvent(event, appId);
                    return;
                }
                // Case 21 is the Ad Manager form of tag 0; the cast to AdManagerAdRequest sits
                // outside the try block.
                case 21: {
                    AdManagerInterstitialAdLoadCallback adManagerInterstitialAdLoadCallback = (AdManagerInterstitialAdLoadCallback) this.fourth;
                    AdRequest adRequest = (AdManagerAdRequest) this.third;
                    Context context = (Context) this.first;
                    String adUnitId = (String) this.second;
                    try {
                        new Ba_2(context, adUnitId).a(adRequest.zza(), adManagerInterstitialAdLoadCallback);
                        return;
                    } catch (IllegalStateException e) {
                        Nc_2.a(context).b("AdManagerInterstitialAd.load", e);
                        return;
                    }
                }
                // Any tag not listed above loads an app open ad; unlike the other loads, the
                // request goes to the d6_2 constructor and a() takes no arguments.
                default: {
                    AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = (AppOpenAd.AppOpenAdLoadCallback) this.fourth;
                    AdRequest adRequest = (AdRequest) this.third;
                    Context context = (Context) this.first;
                    String adUnitId = (String) this.second;
                    try {
                        new d6_2(context, adUnitId, adRequest.zza(), appOpenAdLoadCallback).a();
                        return;
                    } catch (IllegalStateException e) {
                        Nc_2.a(context).b("AppOpenAd.load", e);
                        return;
                    }
                }
            }
        }
    }

    // Same as the first constructor, with the last argument slot passed first.
    public TaggedTask(Object fourth, Object first, Object second, Object third, int tag, boolean marker) {
        // The first argument goes to fourth; case 13 relies on this to put the ServiceBinder where
        // bundleEventOnService reads it.
        this.tag = tag;
        this.fourth = fourth;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes tag 14 and places appId in second and the bundle in third, matching the casts in case
     * 14.
     */
    public TaggedTask(AppServiceHolder appServiceHolder, Bundle bundle, String appId, zzr appInfo) {
        this.tag = 14;
        this.first = appServiceHolder;
        this.third = bundle;
        this.second = appId;
        this.fourth = appInfo;
    }

    /**
     * Fixes tag 13 with the receiver in first, appId in second, the event in third and the service
     * in fourth.
     */
    public TaggedTask(AppMeasurementDynamiteService appMeasurementDynamiteService, N_2 receiver, zzbg event, String appId) {
        this.tag = 13;
        this.first = receiver;
        this.third = event;
        this.second = appId;
        this.fourth = appMeasurementDynamiteService;
    }

    /**
     * requireNonNull throws at construction, so a null key fails here and never in run(), where
     * fourth is dereferenced.
     */
    public TaggedTask(ClassLoaderKey classLoaderKey, AtomicReference atomicReference, String firstString, String secondString) {
        this.tag = 15;
        this.first = atomicReference;
        this.second = firstString;
        this.third = secondString;
        Objects.requireNonNull(classLoaderKey);
        this.fourth = classLoaderKey;
    }

    /**
     * Fixes tag 20 with the event name in first and appId in second, the order case 20 uses when
     * building and logging the event.
     */
    public TaggedTask(EventBundleSource eventBundleSource, String appId, String eventName, Bundle bundle) {
        this.tag = 20;
        this.second = appId;
        this.first = eventName;
        this.third = bundle;
        this.fourth = eventBundleSource;
    }
}
