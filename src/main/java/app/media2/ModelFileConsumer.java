/*
 * Holds one list of models and serves two callbacks. When given a model file, it passes the list
 * and the file to the ModelManager task handler. When invoked as a consumer, it hands the list to
 * a ModelCallback.
 */
package app.media2;

import app.dispatch.ModelCallback;
import app.events.Consumer;
import app.files.Invoker;

import com.facebook.appevents.ml.ModelManager;

import java.io.File;
import java.util.List;

public final class ModelFileConsumer implements Consumer, Invoker {
    public final List models;

    public ModelFileConsumer(List list) {
        this.models = list;
    }

    @Override
    public final void onModelFile(File file) {
        ModelManager.TaskHandler.Companion.b(this.models, file);
    }

    @Override
    public final void invoke(Object obj) {
        ((ModelCallback) obj).onListChanged(this.models);
    }
}
