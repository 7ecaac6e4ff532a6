/*
 * Five media kinds: image, video, folder, plain file and audio.
 */
package app.media3;

public enum MediaType2 {
    IMAGE,
    VIDEO,
    FOLDER,
    FILE,
    AUDIO
}
