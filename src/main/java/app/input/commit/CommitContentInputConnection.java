/*
 * Wraps an InputConnection so that rich content committed by a keyboard goes first to an
 * ActivityComponent callback. The wrapped connection gets it only when the callback declines.
 */
package app.input.commit;

import app.callbacks.ActivityComponent;
import app.input.content.ContentCommitRequest;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitContentInputConnection extends InputConnectionWrapper {
    public final ActivityComponent callback;

    public CommitContentInputConnection(InputConnection inputConnection, ActivityComponent activityComponent) {
        // Passing false makes the wrapper immutable, so its target connection cannot be replaced
        // later with setTarget.
        super(inputConnection, false);
        this.callback = activityComponent;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        ContentCommitRequest request;
        // Below API 25, or with null info, the callback receives a null request instead of a
        // wrapped one.
        if (inputContentInfo == null || Build.VERSION.SDK_INT < 25) {
            request = null;
        } else {
            request = new ContentCommitRequest(26, new InputContentInfoWrapper(inputContentInfo));
        }
        // Returning true reports the content as handled and skips the wrapped connection.
        if (this.callback.commitContent(request, i, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
