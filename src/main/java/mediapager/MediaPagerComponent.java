package mediapager;

/**
 * Injector of MediaPagerComposeFragment; the fragment component implements it.
 */
public interface MediaPagerComponent {}
