/* Stand-in for the YouTube Android Player API's base activity (not served here), which RootActivity extends under this obfuscated name: a plain Activity. */
package com.google.android.youtube.player;

import android.app.Activity;

public class a_2 extends Activity {
}
