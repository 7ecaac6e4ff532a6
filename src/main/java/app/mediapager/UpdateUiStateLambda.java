package app.mediapager;

import app.callbacks.ResultKt;
import app.jobs.CoroutineScope;
import app.media3.VaultMediaItem;
import com.brivinor.media.pager.MediaPagerViewModel;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.f0_2;
import lambdas.SuspendLambda;
import lang.Unit;

/**
 * Suspending lambda used in `MediaPagerViewModel` to update the UI state flag
 * derived from the currently active media item.
 *
 * @param viewModel The ViewModel instance used to access state and services.
 */
public final class UpdateUiStateLambda extends SuspendLambda implements Function2 {
    /**
     * The ViewModel instance captured by the lambda.
     */
    public final MediaPagerViewModel viewModel;

    /**
     * Constructs the lambda, capturing the ViewModel instance.
     *
     * @param viewModel The ViewModel to capture.
     * @param completion The continuation object provided by the coroutine builder.
     */
    public UpdateUiStateLambda(MediaPagerViewModel viewModel, Continuation completion) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, completion);
        this.viewModel = viewModel;
    }

    /**
     * Creates a new continuation for the coroutine.
     *
     * @param value Ignored argument.
     * @param completion The provided continuation.
     * @return A new instance of UpdateUiStateLambda.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored. Each call gets a fresh instance that shares the captured
        // view model.
        return new UpdateUiStateLambda(this.viewModel, completion);
    }

    /**
     * Starts the coroutine body on a fresh instance.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UpdateUiStateLambda) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Core logic: Fetches the current item from the ViewModel and updates
     * the `uiState`'s boolean flag `isImage`.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // This rethrows if the coroutine resumed with a failure, before any state is read.
        ResultKt.throwOnFailure(result);

        MediaPagerViewModel viewModel = this.viewModel;
        VaultMediaItem vaultMediaItem = viewModel.getCurrentItem();

        // When there is no current item, it counts as not an image.
        boolean isImage = vaultMediaItem != null ? vaultMediaItem.isImage() : false;

        f0_2 mutableStateFlow = viewModel.uiState;
        // The copy below passes mask 65527, which is 0xFFF7: all 16 low bits are set except bit 3,
        // the bit that matches its fourth value argument, isImage.
        Object value = mutableStateFlow.getValue();

        // Use data class copy function to create a new state with the updated isImage flag.
        MediaPagerScreenState updatedState = MediaPagerScreenState.copy((MediaPagerScreenState) value, null, 0, 0, isImage, false, false, false, false, 0, false, 0, null, null, 0, 65527);

        // getClass() throws NullPointerException on a null flow before the update runs.
        mutableStateFlow.getClass();
        mutableStateFlow.k(null, updatedState);

        return Unit.INSTANCE;
    }
}
