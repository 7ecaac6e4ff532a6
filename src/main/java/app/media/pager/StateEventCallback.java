/*
 * Turns a no-argument call to c into one SimpleCommand sent to onEvent, chosen by the index fixed
 * at construction.
 */
package app.media.pager;

import app.mediapager.SimpleCommand;
import nb.A_2;
import zb.k_2;

public final class StateEventCallback implements zb.a_2 {
    // Selects which command is sent to onEvent.
    public final int index;

    public final k_2 onEvent;

    /**
     * Takes onEvent before index. Neither is checked here, so a null onEvent only fails when c
     * runs.
     */
    public StateEventCallback(k_2 onEvent, int index) {
        this.index = index;
        this.onEvent = onEvent;
    }

    @Override
    public final Object c() {
        switch (index) {
            case 0:
                onEvent.invoke(SimpleCommand.SeekForward);
                break;
            case 1:
                onEvent.invoke(SimpleCommand.SeekBack);
                break;
            case 2:
                onEvent.invoke(SimpleCommand.Stop);
                break;
            case 3:
                onEvent.invoke(SimpleCommand.Play);
                break;
            case 4:
                onEvent.invoke(SimpleCommand.SkipNext);
                break;
            // Any index outside 0 to 4, such as 5 or -1, falls here and sends Rewind.
            default:
                onEvent.invoke(SimpleCommand.Rewind);
                break;
        }
        return A_2.a;
    }
}
