package app.adapters

import D2.g_2

import P1.B0_2
import P1.t_2

import S7.D_2

import V2.o_2
import V2.r_2

import android.hardware.camera2.TotalCaptureResult
import android.view.View

import androidx.camera.camera2.internal.Q_2
import androidx.camera.camera2.internal.T_2
import androidx.camera.camera2.internal.t0_2
import androidx.compose.animation.core.x_2
import androidx.compose.foundation.Z_2
import androidx.compose.foundation.text.selection.`SelectionAdjustment$Companion`
import androidx.compose.foundation.text.selection.b_2

import com.google.firebase.perf.FirebasePerfRegistrar

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutorService

/**
 * Shared implementation of several callback interfaces; [type] selects the behaviour.
 */
class MultiPurposeAdapter(val type: Int) :
    a8.e_2, g_2, D_2, n8.c_2, t_2, r_2, r.a_2,
    x_2, Z_2, androidx.compose.foundation.text.selection.c_2 {
    /**
     * Returns a one-element array: type 10 gets a W2.a_2, every other type gets an a3.b_2.
     */
    override fun a(): Array<o_2> {
        return when (type) {
            10 -> {
                arrayOf<o_2>(W2.a_2())
            }

            else -> {

                arrayOf<o_2>(a3.b_2())
            }
        }
    }

    /**
     * The argument must be an ExecutorService, or the cast throws ClassCastException. After
     * shutdown, queued tasks still run but new tasks are rejected.
     */
    override fun accept(executor: Any) {
        (executor as ExecutorService).shutdown()
    }

    /**
     * Types 0 and 1 read fields b and c of an s3.a_2. Type 12 always yields true and type 13
     * always yields null.
     */
    override fun apply_2(value: Any?): Any? = when (type) {
        0 -> (value as s3.a_2).b
        1 -> (value as s3.a_2).c
        12 -> {
            value as Void?; true
        }

        13 -> {
            value as TotalCaptureResult?; null
        }

        // True if any element is true; an empty list gives false.
        15 -> {
            (value as List<Boolean>).contains(true)
        }

        // The result is false whatever the capture result holds.
        17 -> {
            value as TotalCaptureResult?; Q_2.g

            false
        }

        else -> {
            value as TotalCaptureResult?; T_2.h

            false
        }
    }

    override fun b(f: Float): Float {
        return f
    }

    /**
     * Always returns null for every type; each branch only calls one companion method.
     */
    override fun c(): b_2? {
        when (type) {
            24 -> `SelectionAdjustment$Companion`.d()
            25 -> `SelectionAdjustment$Companion`.e()
            26 -> `SelectionAdjustment$Companion`.a()
            27 -> `SelectionAdjustment$Companion`.b()
            else -> `SelectionAdjustment$Companion`.c()
        }
        return null
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Type 8 returns FlacExtractor's Int constructor only when FlacLibrary.isAvailable() reports
     * true, otherwise null. Other types return MidiExtractor's no-arg constructor. If a class is
     * absent, the reflection exceptions propagate.
     */
    fun loadExtractorConstructor(): Constructor<*>? {
        return when (type) {
            8 -> {
                val flacLibraryClass = Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                val isAvailableMethod = flacLibraryClass.getMethod("isAvailable")
                // Comparing against Boolean.TRUE also treats a null or non-Boolean return as
                // unavailable.
                if (java.lang.Boolean.TRUE == isAvailableMethod.invoke(null)) {
                    Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                        .asSubclass(o_2::class.java)
                        .getConstructor(Int::class.javaPrimitiveType)
                } else {
                    null
                }
            }

            else -> {
                Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                    .asSubclass(o_2::class.java).getConstructor()
            }
        }
    }

    override fun h(container: t0_2): Any? =
        FirebasePerfRegistrar.a(container)


    // Pads the view by the top and bottom of the insets of type mask 519.
    override fun w(
        v: View,
        compat: B0_2
    ): B0_2 {
        // All branches do the same thing. Left and right padding are kept, and the insets are
        // returned as given.
        when (type) {
            5 -> {
                val insets = compat.a.g(519)
                v.setPadding(v.paddingLeft, insets.b, v.paddingRight, insets.d)
            }

            6 -> {
                val insets = compat.a.g(519)
                v.setPadding(v.paddingLeft, insets.b, v.paddingRight, insets.d)
            }

            else -> {
                val insets = compat.a.g(519)
                v.setPadding(v.paddingLeft, insets.b, v.paddingRight, insets.d)
            }
        }
        return compat
    }
}
