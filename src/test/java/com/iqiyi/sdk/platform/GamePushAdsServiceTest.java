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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class GamePushAdsServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = FileServer.start(0, folder.getRoot());
        GameConfigs.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        folder.newFolder("api_advert");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsTheAdWhenItsHourHasPassed() throws Exception {
        Notification notification = push("{\"status\":1,\"data\":{\"is_open\":1,\"download_mode\":2,"
                + "\"next_open_time\":0,\"open_content\":\"New level\",\"open_url\":\"http://game.test/dl\"}}", 10000);
        assertNotNull(notification);
        assertEquals("New level", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://game.test/dl", tap.getDataString());
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void postsNothingWhenClosedUnknownModeOrRefused() throws Exception {
        assertNull(push("{\"status\":1,\"data\":{\"is_open\":0}}", 1500));
        assertNull(push("{\"status\":1,\"data\":{\"is_open\":1,\"download_mode\":4,"
                + "\"next_open_time\":0,\"open_content\":\"c\",\"open_url\":\"http://game.test/dl\"}}", 1500));
        assertNull(push("{\"status\":0,\"msg\":\"no ads today\"}", 1500));
        assertTrue(ShadowLog.getLogsForTag(GameLog.TAG).stream().anyMatch(item -> item.msg.equals("no ads today")));
    }

    /** Serves the settings, starts the service as handleDownload does and waits for notification 564. */
    private Notification push(String settings, long millis) throws Exception {
        Files.write(new File(folder.getRoot(), "api_advert/getAds").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, GamePushAdsService.class).putExtra("game_id", "1234");
        Robolectric.buildService(GamePushAdsService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long waited = 0; waited < millis && shadowOf(manager).getNotification(564) == null; waited += 50) {
            Thread.sleep(50);
        }
        return shadowOf(manager).getNotification(564);
    }
}
