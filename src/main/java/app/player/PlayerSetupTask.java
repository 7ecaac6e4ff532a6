/*
 * Coroutine block that copies playerState.playbackSpeed into the player. n wraps the speed in a
 * J_2 and passes it to z1. a copies the task for a new completion, and m runs a and then n.
 */
package app.player;

import A2.J_2;

import H2.C_2;

import Tc.w_2;

import androidx.media3.exoplayer.ExoPlayer;

import app.mediapager.VideoPlayerState;

import nb.A_2;

import rb.i_2;

import zb.n_2;

public final class PlayerSetupTask extends i_2 implements n_2 {

    public final ExoPlayer player;

    public final VideoPlayerState playerState;

    public PlayerSetupTask(ExoPlayer player, VideoPlayerState playerState, kotlin.coroutines.d_2 completion) {
        super(2, completion);
        this.player = player;
        this.playerState = playerState;
    }

    @Override
    public final kotlin.coroutines.d_2 a(Object obj, kotlin.coroutines.d_2 completion) {
        return new PlayerSetupTask(this.player, this.playerState, completion);
    }

    @Override
    public final Object n(Object obj) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(obj);
        // playbackSpeed is read when n runs, not when the task is built.
        J_2 speedParameters = new J_2(this.playerState.playbackSpeed);
        ((C_2) this.player).z1(speedParameters);
        return A_2.a;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        PlayerSetupTask playerSetupTask = (PlayerSetupTask) a((w_2) obj, (kotlin.coroutines.d_2) obj2);
        A_2 unit = A_2.a;
        playerSetupTask.n(unit);
        return unit;
    }
}
