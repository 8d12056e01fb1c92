/*
 * Robolectric tests of GamePushAdsService. Each case writes ad settings JSON where the local
 * FileServer serves it at /api_advert/getAds, then starts the service with game id 1234. The
 * service's timer is swapped for RunNow so the scheduled push runs at once, and the test polls for
 * notification 564. Status 0, is_open 0 or an unknown download_mode must post nothing.
 */
package com.iqiyi.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.iqiyigame.plugin.utils.GameConfigs;
import com.iqiyigame.plugin.utils.GameLog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class GamePushAdsServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final RunNow timer = new RunNow();

    /** Runs the push task at once in place of waiting for its hour, and keeps the time it was given. */
    static class RunNow extends Timer {
        Date time;

        /**
         * Only this overload is overridden; it runs the task on the calling thread and records the
         * time, so the other schedule forms still wait as usual.
         */
        @Override
        public void schedule(TimerTask task, Date time) {
            this.time = time;
            task.run();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = FileServer.start(0, folder.getRoot());
        GameConfigs.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        // push writes getAds into this folder, and Files.write needs the folder to exist.
        folder.newFolder("api_advert");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsTheAdAtItsHourTomorrowWhenTodaysHasPassed() throws Exception {
        Notification notification = push("{\"status\":1,\"data\":{\"is_open\":1,\"download_mode\":2,"
                + "\"next_open_time\":0,\"open_content\":\"New level\",\"open_url\":\"http://game.test/dl\"}}", 10000);
        assertNotNull(notification);
        assertEquals("New level", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens open_url as a view intent.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://game.test/dl", tap.getDataString());
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.getSmallIcon());
        // The recorded time must lie after now, even with next_open_time 0.
        assertTrue(timer.time.after(new Date()));
    }

    @Test
    public void postsNothingWhenClosedUnknownModeOrRefused() throws Exception {
        // Each case waits the full 1.5 seconds, since absence is what is expected.
        assertNull(push("{\"status\":1,\"data\":{\"is_open\":0}}", 1500));
        assertNull(push("{\"status\":1,\"data\":{\"is_open\":1,\"download_mode\":4,"
                + "\"next_open_time\":0,\"open_content\":\"c\",\"open_url\":\"http://game.test/dl\"}}", 1500));
        assertNull(push("{\"status\":0,\"msg\":\"no ads today\"}", 1500));
        // A refusal logs the server's msg under the SDK tag.
        assertTrue(ShadowLog.getLogsForTag(GameLog.TAG).stream().anyMatch(item -> item.msg.equals("no ads today")));
    }

    /** Serves the settings, starts the service as handleDownload does and waits for notification 564. */
    private Notification push(String settings, long millis) throws Exception {
        // Overwrites the previous settings, so one test can serve several in turn.
        Files.write(new File(folder.getRoot(), "api_advert/getAds").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, GamePushAdsService.class).putExtra("game_id", "1234");
        ServiceController<GamePushAdsService> controller = Robolectric.buildService(GamePushAdsService.class, intent).create();
        Field field = GamePushAdsService.class.getDeclaredField("timer");
        field.setAccessible(true);
        // Swapped after create but before startCommand, so the test relies on the service using
        // its timer only from startCommand on. The private field must keep the name timer.
        field.set(controller.get(), timer);
        controller.startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls every 50 ms until notification 564 appears or millis run out.
        for (long waited = 0; waited < millis && shadowOf(manager).getNotification(564) == null; waited += 50) {
            Thread.sleep(50);
        }
        return shadowOf(manager).getNotification(564);
    }
}
