/*
 * Stand-in for the YouTube player API (a service that is not on this host): a plain replacement
 * with only the members the app calls. The player view shows the loaded video's id; as no video
 * can be played here, a loaded video runs through loading, loaded, started and ended at once.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
