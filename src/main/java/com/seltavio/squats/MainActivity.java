/*
 * onCreate checks the database and logs the state it finds. It then starts the promotion library
 * with the server URL and a "promote" folder under the app's files directory. Last, it asks
 * SyncManager to arm or cancel the Google Fit alarm.
 */
package com.seltavio.squats;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cc.promote.Promoter;
import com.seltavio.squats.manager.SyncManager;
import com.seltavio.squats.utils.GlobalConstant;

import java.io.File;

/**
 * The launcher: checks the database, starts the promotion library and arms the Google Fit sync.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is only logged here. Nothing branches on it.
        MyDataBaseAdapter.DBState state = MyDataBaseAdapter.getInstance().checkAvailable(this);
        Log.i("MainActivity", "database: " + state);
        Promoter.init(this, GlobalConstant.SERVER_URL, new File(getFilesDir(), "promote").getPath());
        SyncManager.getInstance().setupAlarm(this);
    }
}
