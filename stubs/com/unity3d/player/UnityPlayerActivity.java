// Stand-in for Unity's UnityPlayerActivity (the Unity engine is not served): sets
// UnityPlayer.currentActivity when created, as Unity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
