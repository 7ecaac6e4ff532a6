/*
 * Writes a span context into HTTP headers as one X-Cloud-Trace-Context value: 32 lowercase hex
 * trace-id characters, a slash, the span id as an unsigned decimal, then ';o=' and 1 or 0 for
 * sampling. The static block builds a header list and a flags object and keeps neither.
 */
package app.trace;

import com.google.api.client.http.HttpHeaders;

import app.support.preconditions.Preconditions2;
import app.trace.propagation.Propagator;
import app.trace.propagation.Setter;
import app.trace.span.SpanContext;
import app.trace.span.TraceFlags;

import java.nio.ByteBuffer;
import java.util.Collections;

public final class CloudTracePropagator
    extends Propagator {

    static {
        Collections.singletonList("X-Cloud-Trace-Context");
        new TraceFlags(TraceFlags.DEFAULT);
    }

    @Override
    public final void inject(SpanContext spanContext, HttpHeaders headers, Setter setter) {

        Preconditions2.checkNotNull(spanContext, "spanContext");
        Preconditions2.checkNotNull(setter, "setter");
        Preconditions2.checkNotNull(headers, "carrier");

        // 32 hex characters of the span context's trace id.
        char[] buffer = new char[32];
        spanContext.getTraceId().copyLowerBase16To(buffer, 0);

        String spanIdHex = new String(buffer);

        StringBuilder sb = new StringBuilder()
                .append(spanIdHex)
                .append('/');

        // The buffer reads big-endian by default, so getLong(0) treats the first span-id byte as
        // most significant; more than 8 bytes makes put throw.
        ByteBuffer allocate = ByteBuffer.allocate(8);
        byte[] bytes = spanContext.getSpanId().getBytes();
        allocate.put(bytes);
        long i2 = allocate.getLong(0);

        // unsigned decimal form of the 64-bit value
        String s;
        if(i2 == 0){
            s = "0";
        }else if(i2 > 0){
            s = Long.toString(i2, 10);
        }else{
            char[] buf = new char[64];
            // A negative long stands for 2^63 or more unsigned; the unsigned shift then divide by
            // 5 yields the value divided by 10 without overflow, and i2 - quotient * 10 is the
            // last digit. Example: all 0xFF bytes give -1, quotient 1844674407370955161, last
            // digit 5, printed 18446744073709551615.
            long quotient = (i2 >>> 1) / 5;
            char digit = Character.forDigit((int)(i2 - quotient * 10), 10);

            int bufHeadPos = 63;
            buf[bufHeadPos] = digit;

            // The quotient is now non-negative, so signed % and / emit the remaining digits right
            // to left.
            while(quotient > 0){
                bufHeadPos--;
                int digitIdx = (int)(quotient % 10);
                buf[bufHeadPos] = Character.forDigit(digitIdx, 10);
                quotient /= 10;
            }

            s = new String(buf, bufHeadPos, 64-bufHeadPos);
        }

        sb.append(s);

        sb.append(";o=");

        // The options field is 1 for a sampled span context, else 0.
        sb.append(spanContext.getTraceOptions().isSampled() ? "1" : "0");

        String context = sb.toString();

        setter.put(headers, "X-Cloud-Trace-Context", context);
    }
}
