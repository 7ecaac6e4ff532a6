/*
 * Wraps an HttpURLConnection so that reads of the response also feed a RequestMetricBuilder with
 * start and response times, method, response code, content type and size. Start and
 * response-initiated times are each stamped once, guarded by fields that hold -1 until set. Body
 * streams are returned wrapped in DocumentFile or HideState, sharing the same builder and timer,
 * while non-stream content finishes the metric immediately. Caught IOExceptions go through
 * ToStringHelper.recordError and are then rethrown.
 */
package network.perf;

import com.google.firebase.perf.util.Timer;
import com.google.protobuf.p_2;

import helpers.ToStringHelper;

import logging.PerfLogger;

import metrics.RequestMetricBuilder;

import proto.RequestMetric;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class InstrumentedConnection {

    /**
     * Shared logger used only by getErrorStream, which logs rather than throws when the response
     * code cannot be read.
     */
    public static final PerfLogger LOGGER = PerfLogger.getInstance();
    public final HttpURLConnection connection;
    public final RequestMetricBuilder metrics;
    public final Timer timer;
    /**
     * Holds -1 until the first connect or recordRequestMethod call, which copies timer.b here and
     * into the request start time. Later calls leave it unchanged.
     */
    public long connectTimeUs = -1;
    /**
     * Holds -1 until getResponseCode or getResponseMessage first runs. Whichever comes first
     * stamps the response-initiated time, and the other then skips it.
     */
    public long responseTimeUs = -1;

    public InstrumentedConnection(HttpURLConnection connection, Timer timer, RequestMetricBuilder metrics) throws EOFException {
        this.connection = connection;
        this.metrics = metrics;
        this.timer = timer;
        this.metrics.setUrl(connection.getURL().toString());
    }

    public final void connect() throws IOException {
        if (this.connectTimeUs == -1) {
            timer.c();
            long startTimeUs = timer.b;
            this.connectTimeUs = startTimeUs;
            metrics.setRequestStartTime(startTimeUs);
        }

        try {
            connection.connect();
        } catch (IOException e) {
            // The failure is recorded on the metric before the original exception is rethrown
            // unchanged to the caller.
            ToStringHelper.recordError(timer, metrics, metrics);
            throw e;
        }
    }

    public final Object getContent() throws IOException {
        Object content;
        Timer timer = this.timer;
        recordRequestMethod();
        HttpURLConnection httpurlconnection = this.connection;
        // This calls the connection's own getResponseCode, so responseTimeUs is not stamped here.
        // An IOException from it is outside the try and is not passed to recordError.
        int responseCode = httpurlconnection.getResponseCode();
        RequestMetricBuilder networkRequestMetricBuilder = this.metrics;
        networkRequestMetricBuilder.setResponseCode(responseCode);

        try {
            content = httpurlconnection.getContent();
        } catch (IOException ioexception) {
            ToStringHelper.recordError(timer, networkRequestMetricBuilder, networkRequestMetricBuilder);
            throw ioexception;
        }
        // Stream bodies are wrapped with the same builder and timer, and the metric is not
        // finished here.
        if (content instanceof InputStream) {
            networkRequestMetricBuilder.setContentType(httpurlconnection.getContentType());
            Object inputstream = new DocumentFile((InputStream) content, networkRequestMetricBuilder, timer);
            return inputstream;

        } else {
            networkRequestMetricBuilder.setContentType(httpurlconnection.getContentType());
            // HttpURLConnection.getContentLength returns -1 when the length is unknown, and that
            // -1 is stored as the payload size.
            networkRequestMetricBuilder.setPayloadSize(httpurlconnection.getContentLength());
            // With no stream left to track, the completion time is taken from timer.a() and the
            // metric is finished at once.
            networkRequestMetricBuilder.setResponseCompletedTime(timer.a());
            networkRequestMetricBuilder.finish();
            return content;
        }
    }

    /**
     * Same steps as getContent() except that the class preference array is passed to the
     * connection, so keep both flows in step.
     */
    public final Object getContent(Class[] classes) throws IOException {
        Object content;
        Timer timer = this.timer;
        recordRequestMethod();
        HttpURLConnection httpurlconnection = this.connection;
        int responseCode = httpurlconnection.getResponseCode();
        RequestMetricBuilder networkRequestMetricBuilder = this.metrics;
        networkRequestMetricBuilder.setResponseCode(responseCode);

        try {
            content = httpurlconnection.getContent(classes);
        } catch (IOException ioexception) {
            ToStringHelper.recordError(timer, networkRequestMetricBuilder, networkRequestMetricBuilder);
            throw ioexception;
        }
        if (content instanceof InputStream) {
            networkRequestMetricBuilder.setContentType(httpurlconnection.getContentType());
            Object inputstream = new DocumentFile((InputStream) content, networkRequestMetricBuilder, timer);
            return inputstream;

        } else {
            networkRequestMetricBuilder.setContentType(httpurlconnection.getContentType());
            networkRequestMetricBuilder.setPayloadSize(httpurlconnection.getContentLength());
            networkRequestMetricBuilder.setResponseCompletedTime(timer.a());
            networkRequestMetricBuilder.finish();
            return content;
        }
    }

    public final InputStream getErrorStream() {
        HttpURLConnection httpurlconnection = connection;
        RequestMetricBuilder networkRequestMetricBuilder = metrics;
        recordRequestMethod();
        try {
            // A failure reading the response code is logged here instead of being recorded or
            // rethrown.
            networkRequestMetricBuilder.setResponseCode(httpurlconnection.getResponseCode());
        } catch (IOException ioexception) {LOGGER.log("IOException thrown trying to obtain the response code");}
        // HttpURLConnection returns null here when there was no error response, and that null is
        // passed back without a DocumentFile wrapper.
        Object errorstream = httpurlconnection.getErrorStream();
        if (errorstream != null) {
            return new DocumentFile((InputStream) errorstream, networkRequestMetricBuilder, timer);

        }
        return (InputStream) errorstream;
    }

    public final InputStream getInputStream() throws IOException {
        Timer timer = this.timer;
        recordRequestMethod();
        HttpURLConnection httpurlconnection = this.connection;
        int responseCode = httpurlconnection.getResponseCode();
        RequestMetricBuilder networkRequestMetricBuilder = this.metrics;
        networkRequestMetricBuilder.setResponseCode(responseCode);
        networkRequestMetricBuilder.setContentType(httpurlconnection.getContentType());

        try {
            // Only the stream fetch sits in the try; the response code and content type calls
            // above propagate IOException without recordError.
            Object inputstream = httpurlconnection.getInputStream();
            if (inputstream != null) {
                return new DocumentFile((InputStream) inputstream, networkRequestMetricBuilder, timer);

            }
            return (InputStream) inputstream;
        } catch (IOException ioexception) {
            ToStringHelper.recordError(timer, networkRequestMetricBuilder, networkRequestMetricBuilder);
            throw ioexception;
        }
    }

    /**
     * Equality, hashing and toString all defer to the wrapped connection.
     */
    @Override
    public final boolean equals(Object object) {
        return connection.equals(object);
    }

    /**
     * Unlike the read paths, this does not call recordRequestMethod, so neither the method nor the
     * start time is recorded by this call.
     */
    public final OutputStream getOutputStream() throws IOException {
        RequestMetricBuilder metricBuilder = this.metrics;
        Timer timer = this.timer;
        try {
            OutputStream outputstream = connection.getOutputStream();
            if (outputstream != null) {
                return new HideState((OutputStream) outputstream, metricBuilder, timer);
            }
            return (OutputStream) outputstream;
        } catch (IOException ioexception) {
            ToStringHelper.recordError(timer, metricBuilder, metricBuilder);
            throw ioexception;
        }
    }

    public final int getResponseCode() throws IOException {
        recordRequestMethod();
        if (this.responseTimeUs == -1) {
            // The same timestamp goes into responseTimeUs and directly into the request metric
            // message held by the builder's proto builder.
            long l = timer.a();
            responseTimeUs = l;
            RequestMetricBuilder build = this.metrics;
            p_2 builder = build.protoBuilder;
            builder.j();
            RequestMetric.setResponseInitiatedTime((RequestMetric) builder.q, l);
        }

        try {
            int i = this.connection.getResponseCode();
            this.metrics.setResponseCode(i);
            return i;
        } catch (IOException e) {
            ToStringHelper.recordError(this.timer, this.metrics, this.metrics);
            throw e;
        }
    }

    public final String getResponseMessage() throws IOException {

        HttpURLConnection httpurlconnection = this.connection;
        recordRequestMethod();
        long l;
        if (this.responseTimeUs == -1) {
            l = this.timer.a();
            this.responseTimeUs = l;
            RequestMetricBuilder networkRequestMetricBuilder1 = metrics;
            p_2 builder = networkRequestMetricBuilder1.protoBuilder;
            builder.j();
            RequestMetric.setResponseInitiatedTime((RequestMetric) builder.q, l);
        }

        try {
            Object s = httpurlconnection.getResponseMessage();
            // The response code is read inside the try here, so a failure of either call is
            // recorded before rethrowing.
            metrics.setResponseCode(httpurlconnection.getResponseCode());
            return (String) s;
        } catch (IOException ioexception) {
            ToStringHelper.recordError(this.timer, this.metrics, this.metrics);
            throw ioexception;
        }
    }

    @Override
    public final int hashCode() {
        return connection.hashCode();
    }

    /**
     * Called at the start of every read path. It stamps the start time once and sets the method on
     * each call, so the last value read wins.
     */
    public final void recordRequestMethod() {
        if (connectTimeUs == -1) {
            Timer timer = this.timer;
            timer.c();
            connectTimeUs = timer.b;
            metrics.setRequestStartTime(connectTimeUs);
        }
        HttpURLConnection httpurlconnection = this.connection;
        String requestMethod = httpurlconnection.getRequestMethod();
        // A null method falls back on getDoOutput: true is recorded as POST and false as GET.
        if (requestMethod != null)
            metrics.setMethod(requestMethod);
        else if (httpurlconnection.getDoOutput())
            metrics.setMethod("POST");
        else
            metrics.setMethod("GET");
    }

    @Override
    public final String toString() {
        return connection.toString();
    }
}
