/*
 * Coroutine block that copies the looping flag from playerState into the player. n maps looping
 * true to 1 and false to 0 and passes that value to A1. a copies the task for a new completion,
 * and m runs a and then n.
 */
package app.player;

import H2.C_2;

import Tc.w_2;

import androidx.media3.exoplayer.ExoPlayer;

import app.mediapager.VideoPlayerState;

import nb.A_2;

import rb.i_2;

import zb.n_2;

public final class PlayerAttachTask extends i_2 implements n_2 {

    public final ExoPlayer player;

    public final VideoPlayerState playerState;

    public PlayerAttachTask(ExoPlayer player, VideoPlayerState playerState, kotlin.coroutines.d_2 completion) {
        super(2, completion);
        this.player = player;
        this.playerState = playerState;
    }

    @Override
    public final kotlin.coroutines.d_2 a(Object obj, kotlin.coroutines.d_2 completion) {
        return new PlayerAttachTask(this.player, this.playerState, completion);
    }

    @Override
    public final Object n(Object obj) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(obj);
        // The flag is read when n runs rather than at construction, so it reflects playerState at
        // that moment.
        int mode = this.playerState.looping ? 1 : 0;
        ((C_2) this.player).A1(mode);
        return A_2.a;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        PlayerAttachTask playerAttachTask = (PlayerAttachTask) a((w_2) obj, (kotlin.coroutines.d_2) obj2);
        A_2 unit = A_2.a;
        playerAttachTask.n(unit);
        return unit;
    }
}
