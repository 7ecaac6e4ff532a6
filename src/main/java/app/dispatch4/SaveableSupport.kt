package app.dispatch4

import G0.a_2
import G0.b_2
import G0.c_2
import G0.e_2
import G0.f_2
import G0.k_2
import G0.m_2
import G0.o_2

import androidx.compose.runtime.u_2

import java.util.Arrays

/**
 * The saver used when rememberSaveableImpl gets bit 2 in defaults.
 */
val AutoSaver: I4.e_2 = I4.e_2(5, e_2(1), f_2(1))

fun unsavableMessage(value: Any?): String {
    return "${value} cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
}

fun createSaver(save: zb.n_2, restore: zb.k_2): I4.e_2 {
    val saveFunction = a_2(0, save)
    return I4.e_2(5, saveFunction, restore)
}

fun rememberSaveable2(
    inputs: Array<out Any?>,
    saver: o_2?,
    init: zb.a_2,
    composer: androidx.compose.runtime.o_2,
    changed: Int
): Any? {
    // The copy keeps later changes to the caller's array out of the stored inputs. For example,
    // changed 0x80 becomes 0x180 or 0x400, which is 0x580.
    return rememberSaveableImpl(
        inputs.copyOf(),
        saver,
        init,
        composer,
        0x180 or ((changed shl 3) and 0x1c00),
        0
    )
}

fun rememberSaveableImpl(
    inputs: Array<out Any?>,
    saver: o_2?,
    init: zb.a_2,
    composer: androidx.compose.runtime.o_2,
    changed: Int,
    defaults: Int
): Any? {
    // Bit 2 of defaults means no saver was passed, so the automatic one is used.
    val actualSaver = (if ((defaults and 2) != 0) AutoSaver else saver) as o_2
    val composerImpl = composer as u_2
    // The key is composerImpl.V in base 36, so 35 gives "z".
    val key = composerImpl.V.toString(36)
    val registry = composerImpl.j(m_2.a) as k_2?
    var remembered = composerImpl.L()
    var value: Any? = null
    // Restoring from the registry, or calling init, happens only while the slot is still empty.
    if (remembered === androidx.compose.runtime.o_2.Empty) {
        val restored = if (registry != null) {
            val saved = registry.c(key)
            if (saved != null) actualSaver.b(saved) else null
        } else {
            null
        }
        val initialValue = restored ?: init.c()
        val newHolder = c_2(actualSaver, registry, key, initialValue, inputs)
        composerImpl.g0(newHolder)
        remembered = newHolder
    }
    val holder = remembered as c_2
    // A stored value is reused only when the inputs are equal element by element. A stored null
    // also falls back to init.
    if (Arrays.equals(inputs, holder.Z)) {
        value = holder.Y
    }
    if (value == null) {
        value = init.c()
    }
    // The non-short-circuit or makes every composer check run on every call, so the same calls
    // happen each time.
    val inputsChanged = composerImpl.h(holder) or
        (((changed and 0x70) xor 0x30) > 32 && composerImpl.h(actualSaver) || (changed and 0x30) == 32) or
        composerImpl.h(registry) or
        composerImpl.f(key) or
        composerImpl.h(value) or
        composerImpl.h(inputs)
    var effect = composerImpl.L()
    val result: Any?
    if (!inputsChanged && effect !== androidx.compose.runtime.o_2.Empty) {
        result = value
    } else {
        result = value
        val update = b_2(holder, actualSaver, registry, key, value, inputs, 0)
        composerImpl.g0(update)
        effect = update
    }
    androidx.compose.runtime.b_2.f(effect as zb.a_2, composerImpl)
    return result
}
