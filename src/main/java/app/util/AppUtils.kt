/*
 * Static helpers that live in the companion object, plus one template method. read checks the
 * incoming ByteBuffer and then hands it to the subclass's readFromBuffer. toJvmErasure and
 * erasureOfType call each other until a type parameter's bounds reach a class.
 * ensureDefinitelyNotNull and simplifyIntersection also call each other to strip nullability from
 * the members of an intersection. The index checks share formatIndexMessage to build their error
 * text. The other helpers pack floats, await tasks, look up features and map variance, and each
 * stands alone.
 */
package app.util

import android.widget.EditText
import app.ads.ContinuationCallback
import app.jobs.CancellableContinuation
import app.reflect.ClassImpl
import app.reflect.ReflectionError
import app.reflect.TypeParameterImpl
import buffers.InputBuffer
import cache.CachedValue
import checks.Assertions
import collections.IterableFunctions
import collections.ListFunctions
import com.google.firebase.sessions.y_2
import coroutines.Continuations
import decoding.DecodedData
import descriptors.ClassKind
import executors.DirectExecutor
import features.FeatureImpl
import features.FeatureRegistry
import features.SupportedFeature
import formatting.MessageFormatter
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.g_2
import kotlin.reflect.jvm.internal.impl.types.DefinitelyNotNullType
import messages.Messages
import model.ValueHolder
import reflection.ClassReference
import reflection.Classifier
import reflection.TypeParameter
import reflection.TypeReference
import strings.TextJoiner
import tasks.CompletionListener
import tasks.Task
import typechecks.ErrorTypes
import types.impl.AbbreviatedType
import types.impl.IntersectionTypeConstructor
import types.impl.KotlinType
import types.impl.SimpleType
import types.impl.TypeUtils
import types.impl.UnwrappedType
import types.impl.Variance
import units.DpSizes
import variance.TypeVariance

abstract class AppUtils {
    /**
     * Subclasses decode here; when called through read, the buffer is at position 0 and backed by
     * an array that starts at offset 0.
     */
    public abstract fun readFromBuffer(
        data: InputBuffer,
        buffer: ByteBuffer
    ): DecodedData

    public fun read(data: InputBuffer): DecodedData {
        val buffer: ByteBuffer = data.buffer
        // Requiring position 0 and array offset 0 makes indices into buffer.array() match buffer
        // indices from the start.
        Assertions.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return readFromBuffer(data, buffer)
    }

    companion object {
        const val ZERO = 0

        @JvmField
        var cachedValue: CachedValue? = null

        /** Packs the raw bits of [first] into the high and of [second] into the low 32 bits. */
        @JvmStatic
        public fun packFloatPair(
            first: Float,
            second: Float
        ): Long {
            // Raw bits keep each float's exact bit pattern, NaN payloads included.
            val firstBits: Int = java.lang.Float.floatToRawIntBits(first)
            val secondBits: Int = java.lang.Float.floatToRawIntBits(second)
            // Masking the low half stops sign extension; for example, 1.0f and -1.0f give
            // 0x3F800000 and 0xBF800000, which pack to 0x3F800000BF800000, while an unmasked
            // negative second value would set all 32 high bits.
            val packed = firstBits.toLong().shl(32) or (secondBits.toLong() and 0xffffffffL)
            val sizeCompanion = DpSizes.COMPANION
            return packed
        }

        /**
         * Returns the result of a completed task at once; otherwise registers a completion listener
         * that resumes [continuation] and returns the continuation's result.
         */
        @JvmStatic
        public fun awaitTask(task: Task, continuation: y_2): Any? {
            // On a completed task the order is: a stored exception is thrown first, then
            // cancellation becomes CancellationException, and only then is the result returned.
            if (task.isComplete()) {
                val exception = task.getException()
                if (exception != null) {
                    throw exception
                }
                if (task.canceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                }
                return task.getResult()
            }
            // When the task has not finished, the caller's continuation is wrapped so a callback
            // can resume it later.
            val cancellable = CancellableContinuation(1, Continuations.intercepted(continuation))
            cancellable.initCancellability()
            val executor = DirectExecutor.INSTANCE
            val callback = ContinuationCallback(cancellable)
            val listener = CompletionListener(executor, callback)
            // The listener runs its callback on DirectExecutor, and the callback is what resumes
            // the cancellable continuation.
            task.listenerQueue.add(listener)
            task.notifyListeners()
            return cancellable.getResult()
        }

        /**
         * Takes the ceiling in double, then rounds the float result: 2.1f gives 3, and -2.5f gives
         * -2; Math.round(float) gives 0 for NaN and clamps to the Int range.
         */
        @JvmStatic
        public fun ceilToInt(value: Float): Int = Math.round(Math.ceil(value.toDouble()).toFloat())

        /**
         * If either side is empty, the other is returned unchanged; otherwise both are wrapped
         * together, first before second.
         */
        @JvmStatic
        public fun combineAnnotations(first: g_2, second: g_2): g_2 {
            if (first.isEmpty()) return second
            if (second.isEmpty()) return first
            return kotlin.reflect.jvm.internal.impl.descriptors.annotations.h_2(
                arrayOf(first, second)
            )
        }

        @JvmStatic
        public fun mapVariance(variance: Variance): TypeVariance {
            // Maps by ordinal, so this depends on Variance declaring its constants in the order 0,
            // 1, 2 shown; reordering them would silently change the mapping.
            return when (variance.ordinal) {
                0 -> TypeVariance.INV
                1 -> TypeVariance.IN
                2 -> TypeVariance.OUT
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * A class is its own erasure. A type parameter erases to one of its upper bounds, erased
         * in turn. Any other classifier throws ReflectionError.
         */
        @JvmStatic
        public fun toJvmErasure(classifier: Classifier): ClassReference {
            if (classifier is ClassReference) {
                return classifier
            }
            if (classifier !is TypeParameter) {
                throw ReflectionError("Cannot calculate JVM erasure for type: $classifier")
            }
            val bounds = (classifier as TypeParameterImpl).upperBounds.get() as List<*>
            // Prefer the first bound whose classifier is a class that is neither an interface nor an annotation class
            var representative: TypeReference? = null
            // For T : Comparable<T>, Number, this picks Number, because Comparable is an
            // interface.
            for (bound in bounds) {
                val boundClassifier = (bound as TypeReference).getClassifier()
                if (boundClassifier is ClassImpl &&
                    boundClassifier.getKind() != ClassKind.INTERFACE &&
                    boundClassifier.getKind() != ClassKind.ANNOTATION_CLASS
                ) {
                    representative = bound
                    break
                }
            }
            if (representative == null) {
                // If no bound qualifies, the first bound is used even when it is an interface, so
                // T : Comparable<T> erases to Comparable.
                representative = ListFunctions.firstOrNull(bounds) as TypeReference?
            }
            if (representative != null) {
                // A bound can itself be a type parameter, such as T : U, so erasure recurses until
                // it reaches a class.
                return erasureOfType(representative)
            }
            // A type parameter with no bounds erases to a reference built from Any::class.java.
            return kotlin.jvm.internal.y_2.a.b(Any::class.java)
        }

        /**
         * A type with no classifier cannot be erased and throws; otherwise the work goes back to
         * toJvmErasure.
         */
        @JvmStatic
        public fun erasureOfType(type: TypeReference): ClassReference {
            val classifier: Classifier = type.getClassifier()
                ?: throw ReflectionError("Cannot calculate JVM erasure for type: $type")
            return toJvmErasure(classifier)
        }

        /** Returns the 5-bit field of [value] that starts at bit [shift]. */
        @JvmStatic
        public fun extractBits(value: Int, shift: Int): Int =
            (value shr shift) and 0x1f

        /**
         * An inputType of 0 is InputType.TYPE_NULL, so this is false for a field that takes no
         * typed input.
         */
        @JvmStatic
        public fun hasInputType(text: EditText): Boolean = text.inputType != 0

        @JvmStatic
        public fun isFeatureEnabled(featureName: String): Boolean {
            val registryDefinition = FeatureRegistry.FIRST_DEFINITION
            val features: Collection<SupportedFeature> = Collections.unmodifiableSet(FeatureImpl.ALL)
            val matching = HashSet<SupportedFeature>()
            // Several features may share one public name, so every match is collected.
            for (feature in features) {
                if ((feature as FeatureImpl).publicName == featureName) {
                    matching.add(feature)
                }
            }
            // A name that matches no feature throws instead of returning false.
            if (matching.isEmpty()) {
                throw RuntimeException("Unknown feature $featureName")
            }
            for (feature in matching) {
                val impl = feature as FeatureImpl
                // Support for any one matching feature, from the framework or from a provider, is
                // enough.
                if (impl.isFrameworkSupported() || impl.isProviderSupported()) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        public fun ValueHolder.isNullValue(): Boolean = getValue() == null

        /**
         * Always throws IllegalArgumentException, with the key quoted in the message.
         */
        @JvmStatic
        public fun throwMissingSavedState(key: String) {
            throw IllegalArgumentException(
                TextJoiner.join(
                    "No valid saved state was found for the key '",
                    key,
                    "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."
                )
            )
        }

        /**
         * Tries three steps in turn: a definitely-not-null type, then an intersection rebuilt with
         * non-null members, and finally the type itself made non-nullable.
         */
        @JvmStatic
        public fun UnwrappedType.ensureDefinitelyNotNull(useCorrectedNullability: Boolean): UnwrappedType {
            val notNullType = DefinitelyNotNullType.makeDefinitelyNotNull(this, useCorrectedNullability)
            if (notNullType != null) {
                return notNullType
            }
            val intersection = simplifyIntersection(this)
            if (intersection != null) {
                return intersection
            }
            return makeNullableAsSpecified(false)
        }

        /** Rebuilds an intersection type with its nullable members made not-null; null if nothing changed. */
        @JvmStatic
        public fun simplifyIntersection(type: UnwrappedType): SimpleType? {
            // Only intersection types can change; any other type returns null right away.
            val constructor = type.getConstructor() as? IntersectionTypeConstructor
            if (constructor != null) {
                val intersectedTypes: Iterable<KotlinType> = constructor.intersectedTypes
                val newTypes = ArrayList<KotlinType>(IterableFunctions.sizeOrDefault(intersectedTypes, 10))
                var changed = false
                for (intersected in intersectedTypes) {
                    var member: KotlinType = intersected
                    // Each nullable member is made not-null through ensureDefinitelyNotNull, which
                    // may recurse back here for nested intersections; for example, A? & B becomes
                    // A & B.
                    if (TypeUtils.isNullableType(member)) {
                        member = member.unwrap().ensureDefinitelyNotNull(false)
                        changed = true
                    }
                    newTypes.add(member)
                }
                val simplified: IntersectionTypeConstructor?
                if (!changed) {
                    simplified = null
                } else {
                    var alternative: KotlinType? = constructor.alternativeType
                    if (alternative != null) {
                        if (TypeUtils.isNullableType(alternative)) {
                            // The alternative type gets the same nullability treatment, so it
                            // stays consistent with the rebuilt members.
                            alternative = alternative.unwrap().ensureDefinitelyNotNull(false)
                        }
                    }
                    newTypes.isEmpty()
                    // The set drops members that become equal after rewriting and keeps their
                    // first-seen order.
                    val typeSet = LinkedHashSet(newTypes)
                    typeSet.hashCode()
                    simplified = IntersectionTypeConstructor(typeSet)
                    simplified.alternativeType = alternative
                }
                if (simplified != null) {
                    return simplified.createType()
                }
            }
            return null
        }

        /**
         * Error types are returned as they are; any other type is wrapped with the given
         * abbreviation.
         */
        @JvmStatic
        public fun SimpleType.wrapAbbreviated(abbreviatedType: SimpleType): SimpleType =
            if (ErrorTypes.isError(this)) this
            else AbbreviatedType(this, abbreviatedType)

        /**
         * Valid element indices are 0 until size. For example, index 5 with size 5 fails with
         * "index (5) must be less than size (5)".
         */
        @JvmStatic
        public fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                // A negative size is reported as IllegalArgumentException, but only when the index
                // is not negative; a negative index is reported first.
                if (size < 0) throw IllegalArgumentException(Messages.prefixed(size, "negative size: "))
                message = MessageFormatter.format("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = MessageFormatter.format("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        public fun checkPositionIndex(index: Int, size: Int) {
            // Position indices may equal size, so for size 3 the values 0 through 3 pass.
            if (index < 0 || index > size)
                throw IndexOutOfBoundsException(index.formatIndexMessage(size, "index"))
        }

        @JvmStatic
        public fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            // The message reports the first problem found: a bad start, then a bad end, then an
            // inverted range. For example, start 2 and end 1 with size 5 give "end index (1) must
            // not be less than start index (2)".
            if (start < 0 || end < start || end > size)
                throw IndexOutOfBoundsException(
                    if (start < 0 || start > size) start.formatIndexMessage(size, "start index")
                    else if (end < 0 || end > size) end.formatIndexMessage(size, "end index")
                    else MessageFormatter.format("end index (%s) must not be less than start index (%s)", end, start)
                )
        }

        /**
         * The receiver is the index and other is the size. The negative-index check comes before
         * the size check, and otherwise the index is assumed to exceed the size, as in "index (7)
         * must not be greater than size (5)".
         */
        @JvmStatic
        public fun Int.formatIndexMessage(other: Int, message: String): String {
            if (this < 0) return MessageFormatter.format("%s (%s) must not be negative", message, this)
            if (other < 0) throw IllegalArgumentException(Messages.prefixed(other, "negative size: "))
            return MessageFormatter.format("%s (%s) must not be greater than size (%s)", message, this, other)
        }
    }
}
