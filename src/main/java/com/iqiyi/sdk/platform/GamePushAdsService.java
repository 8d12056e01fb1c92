/*
 * Runs as a started service that asks the game server for push-advert settings and posts a
 * notification at an hour the server chooses. Each start schedules an hourly interval task on one
 * Timer. That task fetches the settings over HTTP on a helper thread, stores them in fields, and
 * schedules a one-shot push task on a second Timer for the next occurrence of next_open_time. The
 * push task fetches again, then shows a notification that opens open_url when download_mode is 1,
 * 2 or 3. Both tasks lock the service while fetching because they share the single mThread field.
 */
package com.iqiyi.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.iqiyigame.plugin.utils.GameConfigs;
import com.iqiyigame.plugin.utils.GameLog;
import com.iqiyigame.plugin.utils.GameResourcesUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePushAdsService extends Service {
    private String game_id;
    private int download_mode;
    private String open_url;
    private String open_content;
    /**
     * Hour of the day at which the push task fires, e.g. 20 for 20:00.
     */
    private int next_open_time;
    /**
     * Stays 0 until a response sets it to 1; while it is not 1 startTimer schedules nothing and
     * the other settings are not refreshed.
     */
    private int is_open;
    private final static int PUSH_CODE = 1;
    /**
     * Rebuilt by every pushAds call and started by the calling task; both tasks share it, hence
     * their lock.
     */
    private Thread mThread;
    private TimerTask timerTask;
    private TimerTask intervalTask;

    @Override
    public IBinder onBind(Intent intent) {
        GameLog.log_i("PPSGamePushAdsService onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameLog.log_i("PPSGamePushAdsService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameLog.log_i("PPSGamePushAdsService onStartCommand");
        // The id comes from the intent sent by GamePlatform.handleDownload.
        game_id = intent.getStringExtra("game_id");

        //interval task
        if (intervalTimer != null) {
            // Each start replaces the earlier interval task. The new one runs at once and then every hour.
            if(intervalTask != null) {
                intervalTask.cancel();
                intervalTask = null;
            }
            intervalTask = new IntervalTask();
            intervalTimer.schedule(intervalTask, 0, DateUtils.HOUR_IN_MILLIS);
        }
        // START_REDELIVER_INTENT makes the system restart the service with the same intent if it
        // is killed, so game_id is read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        GameLog.log_i("PPSGamePushAdsService onDestroy");
        // Cancelling both timers stops their threads; a cancelled Timer takes no new tasks, which
        // is fine since this service instance ends here.
        timer.cancel();
        intervalTimer.cancel();
        super.onDestroy();
    }

    private static  int year(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }
    /**
     * Calendar months are zero-based, which is what the Date constructor in startTimer expects.
     */
    private static  int month(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.MONTH);
    }
    private static  int day(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.DATE);
    }

    /**
     * Replaces any pending push task with one for the next occurrence of next_open_time, and does
     * nothing unless the last response set is_open to 1.
     */
    private void startTimer() {
        if(timer != null && is_open == 1){
            if(timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            timerTask = new PushAdsTask();
            GameLog.log_d("next_open_time------="+next_open_time);
            GameLog.log_d("open_content------="+open_content);
            // The Date constructor takes the year minus 1900 and an hour of day, so next_open_time
            // 20 gives 20:00:00 on that date. Once today's hour has passed, the push waits for tomorrow's.
            Date  date= new Date(year() - 1900,
                    month(),
                    day() ,
                    next_open_time,
                    0,
                    0);
            if(date.before(new Date())){
                // Date.setDate normalizes overflow, so the last day of a month plus one becomes
                // the first day of the next month.
                date.setDate(date.getDate() + 1);
            }
            // Schedules a single run; the hourly interval task sets up the next one by calling
            // startTimer again.
            timer.schedule(timerTask, date);
        }
    }

    private Timer timer = new Timer();
    private Timer intervalTimer = new Timer();
    @SuppressLint("HandlerLeak") private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case PUSH_CODE:
                    notificationInfo((String)msg.obj);
                    break;
            }
        }
    };

    /**
     * Parses the server response into the push fields. A missing is_open key keeps the previous
     * value, and when is_open is not 1 the other fields keep their old values. On a missing key
     * the JSONException is printed and fields set before it keep their new values.
     */
    private void notificationInfo(String data){
        try {
            JSONObject mainInfo = new JSONObject(data);
            int status = mainInfo.getInt("status");
            if(status == 1){
                JSONObject info = mainInfo.getJSONObject("data");
                if(info.has("is_open")){
                    is_open = info.getInt("is_open");
                }
                if(is_open == 1){
                    download_mode = info.getInt("download_mode");
                    next_open_time = info.getInt("next_open_time");
                    open_content = info.getString("open_content");
                    open_url = info.getString("open_url");
                }
            } else {
                // For any status other than 1 only the server's msg is logged and no field
                // changes.
                GameLog.log_d(mainInfo.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only creates the fetch thread and stores it in mThread; the caller starts and joins it.
     */
    public void pushAds(final Handler mHandler, final String game_id){
        // For example, game_id 123 gives SERVER_URL + "/api_advert/getAds?type=push&game_id=123".
        final String strUrl = GameConfigs.SERVER_URL + "/api_advert/getAds?type=push&game_id="+game_id;
        mThread = new Thread(){
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(strUrl);
                try {
                    HttpResponse response = client.execute(httpGet);
                    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                        Message msg = mHandler.obtainMessage(PUSH_CODE,EntityUtils.toString(response.getEntity()));
                        // dispatchMessage calls handleMessage directly on this worker thread
                        // rather than posting to a looper, so the fields are updated before the
                        // thread ends and join returns.
                        mHandler.dispatchMessage(msg);
                    } else {
                        // Non-200 responses leave all push fields unchanged.
                        Log.w("Warning", "Connect failed");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path so the client's connections are released.
                    client.getConnectionManager().shutdown();
                }
            }
        };
    }

    class PushAdsTask extends TimerTask{
        @Override
        public void run() {
            // The two tasks run on different Timer threads; holding the service lock stops one
            // from replacing mThread while the other is fetching.
            synchronized (GamePushAdsService.this) {
                pushAds(handler, game_id);
                mThread.start();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The notification uses whatever the fields hold after the fetch, including values
            // from an earlier response if this fetch failed.
            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = GameResourcesUtil.getDrawableId(getApplicationContext(), "pps_push_ads");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
                    .setContentText(open_content)
                    .setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true);
            // Only modes 1, 2 and 3 post a notification; any other value, including the default 0,
            // shows nothing.
            if(download_mode==1 || download_mode == 2 || download_mode == 3){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
                builder.setContentIntent(pi);
                // The fixed id means each new push replaces the previous notification instead of
                // adding another.
                notificationManager.notify(564, builder.build());
            }
        }
    }


    class IntervalTask extends TimerTask {
        @Override
        public void run() {
            synchronized (GamePushAdsService.this) {
                pushAds(handler, game_id);
                mThread.start();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reschedules the push task from the fresh settings, so the hourly run moves it when
            // next_open_time changes.
            startTimer();
        }
    }
}
