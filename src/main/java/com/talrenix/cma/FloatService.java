package com.talrenix.cma;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TimerTask;

/**
 * Shows a floating dialog while the service runs. onDestroy removes it, so stopping the service, or
 * a new start that replaces it, is the only way the dialog closes here.
 */
public class FloatService extends Service {
    /**
     * Log tag for this service.
     */
    final String TAG = "===FloatService";
    private View mFloatView;
    private Context mContext;
    private String username;
    /**
     * Filled only by a start that carries extras; a later start without extras leaves the previous
     * values in place, and btn1 sends whatever is stored.
     */
    private String user_id, child_id, todo_id;
    private FloatViewManager mFloatViewManager;

    //用Timer.schedule這個方法一定要寫一個class來給他用, 不能直接給他一個方法
    private class StopServiceTask extends TimerTask {
        @Override
        public void run() {
            // Stopping the service runs onDestroy, which removes the dialog. mContext is set in
            // onStartCommand, so this task must not run before the first start.
            stopService(new Intent(mContext, FloatService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // The service itself, kept for StopServiceTask, btn1 and ChangeHistory, which need a
        // Context outside the lifecycle callbacks.
        mContext = this;
        // Each start builds a new manager and view, and removes the previous start's view first,
        // so onDestroy has only the most recent view to remove.
        if (mFloatView != null)
            mFloatViewManager.remove(mFloatView);
        mFloatViewManager = new FloatViewManager(this);
        // Android passes a null intent when it recreates a sticky service; in that case nothing
        // new is inflated or shown.
        if(intent != null) {
            if (intent.getExtras() != null){
                // Inflated with no parent because the manager adds it to a window, not to an
                // existing view tree.
                mFloatView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
                username = intent.getExtras().getString("user_name");
                user_id = intent.getExtras().getString("user_id");
                child_id = intent.getExtras().getString("child_id");
                todo_id = intent.getExtras().getString("todo_id");

                TextView tv_title = mFloatView.findViewById(R.id.alertLayoutTitle);
                tv_title.setText("今天的教養目標完成了嗎?");
                TextView tv_targetname = mFloatView.findViewById(R.id.targetName);
                // The goal text comes straight from the "target_name" extra; a missing extra sets
                // null text.
                tv_targetname.setText(intent.getExtras().getString("target_name"));
            }
            else{
                mFloatView = LayoutInflater.from(this).inflate(R.layout.wifi_dialog_layout, null);
            }
            mFloatViewManager.showAtCenter(mFloatView);
        }
        // START_STICKY lets the system recreate the service after killing it, which reaches the
        // null-intent branch above.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "remove(mFloatView)");
        mFloatViewManager.remove(mFloatView);
        super.onDestroy();
    }

    /**
     * No network hides the main area and shows the no-wifi alert inside the same view. Otherwise
     * the report runs with the four values from the last start with extras, in that order.
     */
    public void btn1(View view){
        if(!LocalInfo.getNetWorkStatus(mContext)){
            mFloatView.findViewById(R.id.randomViewInMainLayout1).setVisibility(View.GONE);
            mFloatView.findViewById(R.id.no_wifi_alert).setVisibility(View.VISIBLE);
        }else {
            new ChangeHistory().execute(username, user_id, child_id, todo_id);
        }
    }
    public void no_wifi_alert(View view){
        stopService(new Intent(this, FloatService.class));
    }

    public void btn2(View view){
        stopService(new Intent(this, FloatService.class));
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and may touch mFloatView;
     * doInBackground runs on a worker thread and only calls URLConnHelper.
     */
    private class ChangeHistory extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFloatView.findViewById(R.id.alert_running).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            URLConnHelper mhelper = new URLConnHelper();
            Boolean res = mhelper.changeHistory(mContext, params);
            try {
                // Keeps the running indicator on screen for the request time plus half a second,
                // even when the server answers at once.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // On failure only the indicator is hidden, so the user can press the button again.
            if (!res){
                mFloatView.findViewById(R.id.alert_running).setVisibility(View.GONE);
                Toast.makeText(mContext, "回報失敗!" , Toast.LENGTH_SHORT).show();
            }
            else {
                // On success the dialog switches to a congratulation state: target and OK button
                // hidden, the second icon shown, and the title replaced and recoloured. It stays
                // up until the service is stopped.
                mFloatView.findViewById(R.id.alert_running).setVisibility(View.GONE);
                TextView tvname = mFloatView.findViewById(R.id.targetName);
                tvname.setVisibility(View.GONE);
                Button btn_ok = mFloatView.findViewById(R.id.ID_Ok);
                btn_ok.setVisibility(View.GONE);
                ImageView imgv1 = mFloatView.findViewById(R.id.alert_kid_icon1);
                ImageView imgv2 = mFloatView.findViewById(R.id.alert_kid_icon2);
                imgv1.setVisibility(View.INVISIBLE);
                imgv2.setVisibility(View.VISIBLE);
                TextView tv_title = mFloatView.findViewById(R.id.alertLayoutTitle);
                String title = "恭喜你完成這個教養大挑戰，快進到跳養記錄這段時間的寶貝進步，設定下一個目標，讓寶貝走上下一個台階吧!";
                tv_title.setText(title);
                tv_title.setTextColor(getResources().getColor(R.color.colorChildTitle));
            }
        }
    }
}
