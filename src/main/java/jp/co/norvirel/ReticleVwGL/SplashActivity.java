/*
 * Shows a splash layout full screen, records in private preferences that the app has started, then
 * after a short delay launches ReticleVwGL and closes the splash, so Back does not return to it.
 */
package jp.co.norvirel.ReticleVwGL;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

    /**
     * An inner class so that it can call the activity's startActivity and finish.
     */
    public class LaunchMainRunnable implements Runnable{
        @Override
        public void run() {
            Intent intent = new Intent(getApplication(), ReticleVwGL.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActionBar非表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        saveStartUpFlag();

        Handler handler = new Handler();
        final int WAITING_TIME = 1;
        // The delay is only 1 ms, so the splash is posted almost immediately after onCreate
        // returns.
        handler.postDelayed(new LaunchMainRunnable(), WAITING_TIME);
    }

    public final void saveStartUpFlag(){
        // 既存のデータはそのまま上書き保存
        SharedPreferences dataStore = getSharedPreferences("StarBookGLStartUp", MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();
        editor.putBoolean("StartUp", true);
        // commit writes synchronously on this thread before the main screen is scheduled.
        editor.commit();
    }
}
