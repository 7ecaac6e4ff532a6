package P9;

/**
 * Injector of MediaPagerComposeFragment.
 */
public interface m_2 extends mediapager.MediaPagerComponent {}
