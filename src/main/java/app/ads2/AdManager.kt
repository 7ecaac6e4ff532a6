package app.ads2

/**
 * A source of full-screen ads (InterstitialAdManager).
 */
interface AdManager
