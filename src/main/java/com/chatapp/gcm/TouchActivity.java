/*
 * Shows a pushed touch message unchanged, using EmotionActivity's layout and show.
 */
package com.chatapp.gcm;

public class TouchActivity extends EmotionActivity {
}
