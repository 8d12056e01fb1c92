/*
 * Robolectric tests that drive the platform singleton through initialisation and the loaded
 * plugin's calls. A FileServer on a free local port serves a temporary folder as the game server.
 * Tests run in name order, so init1 sees refusal and failed downloads before any plugin exists,
 * init2 makes the first successful load, and the loaded_ tests build on it. The listener records
 * each onInit result in heard, and awaitInit waits for the background download to report.
 */
package com.iqiyi.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.iqiyigame.plugin.utils.NotificationManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.FileServer;

/** The plugin stays loaded once a test loads it, so the tests before that run first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlatformTest {
    /**
     * Granting this on the shadow application is what PermissionCheckActivity's own check sees.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A singleton, so a plugin loaded in one test stays loaded for the next.
     */
    private final GamePlatform platform = GamePlatform.getInstance();
    /**
     * JUnit makes a new test object per test, so this list starts empty each time.
     */
    private final List<Object> heard = new ArrayList<Object>();
    private final GamePlatformInitListener listener = new GamePlatformInitListener() {
        @Override
        public void onInit(boolean success) {
            heard.add(success);
        }
    };
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; files under the temporary folder are served at their relative
        // path.
        server = FileServer.start(0, folder.getRoot());
        GameConfigs.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void init1_refusedPermissionOrFailedDownloadLeavesCallsAt9() throws Exception {
        // Without the permission, initPlatform answers 10 and starts no service.
        assertEquals(10, platform.initPlatform(activity, "1234", listener));
        assertNull(shadowOf(activity).getNextStartedService());
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList(false), heard);

        // Granted now, but no plugin file exists, so the server answers 404, download returns null
        // and init reports false.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        platform.initPlatform(activity, "1234", listener);
        assertEquals(Arrays.asList(false, false), awaitInit(2));
        // With the server stopped the request throws an IOException, which download also turns
        // into null and false.
        server.stop(0);
        platform.initPlatform(activity, "1234", listener);
        assertEquals(Arrays.asList(false, false, false), awaitInit(3));

        assertEquals(9, platform.createRole(activity));
        assertEquals(9, platform.enterGame(activity));
        assertEquals(9, platform.iqiyiUserLogin(activity));
        assertEquals(9, platform.iqiyiUserLogout(activity));
        assertEquals(9, platform.iqiyiChangeAccount(activity));
        assertEquals(9, platform.iqiyiPayment(activity, 600, "60 gems", "order-1"));
        assertNull(platform.getQIYIInfo());
    }

    @Test
    public void init2_grantedPermissionDownloadsAndLoadsThePlugin() throws Exception {
        writePlugin("7.0.1");
        // The permission is not yet granted in this test, so init opens PermissionCheckActivity
        // first.
        assertEquals(10, platform.initPlatform(activity, "1234", listener));
        assertEquals(PermissionCheckActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Grant before answering: the activity rechecks the permission and ignores the result
        // passed in.
        answerPermission(PackageManager.PERMISSION_GRANTED);

        assertEquals(Arrays.asList(true), awaitInit(1));
        // By now a service has been started with the game id as the extra game_id.
        assertEquals("1234", shadowOf(activity).getNextStartedService().getStringExtra("game_id"));
        assertEquals("7.0.1", GamePlatformConstans.SDKVERSION);
        assertTrue(new File(activity.getDir("lib", Context.MODE_PRIVATE), "libgame.so").isFile());
        // The controller's logged version is expected to be 6.5.0, not the plugin's 7.0.1.
        assertTrue(logged("initPlatform 1234 version 6.5.0"));
        // Loaded but nobody signed in, so createRole answers 0 rather than 9.
        assertEquals(0, platform.createRole(activity));
    }

    @Test
    public void loaded_accountSignsInOutAndChanges() throws Exception {
        start();
        final List<String> users = new ArrayList<String>();
        platform.addLoginListener(new LoginListener() {
            @Override
            public void loginResult(int result, String userId) {
                users.add(result + " " + userId);
            }
        });
        assertEquals(1, platform.iqiyiUserLogin(activity));
        // Changing account signs out and in again, so a second, different random user id is heard.
        assertEquals(1, platform.iqiyiChangeAccount(activity));
        assertEquals(2, users.size());
        assertTrue(users.get(1).startsWith("1 "));
        assertNotEquals(users.get(0), users.get(1));
        assertEquals(1, platform.iqiyiUserLogout(activity));
        assertNull(platform.getQIYIInfo());
    }

    @Test
    public void loaded_rolesNeedASignedInUser() throws Exception {
        start();
        // Roles are refused with 0 until someone signs in, so no user may be signed in when this
        // test starts.
        assertEquals(0, platform.createRole(activity));
        assertEquals(0, platform.enterGame(activity));
        platform.iqiyiUserLogin(activity);
        assertEquals(1, platform.createRole(activity));
        assertEquals(1, platform.enterGame(activity));
        assertTrue(logged("createRole ppsmobile_s1") && logged("enterGame ppsmobile_s1"));
    }

    @Test
    public void loaded_paymentIsAnsweredUnpaid() throws Exception {
        start();
        final List<String> payments = new ArrayList<String>();
        platform.addPaymentListener(new PayListener() {
            @Override
            public void paymentResult(int result, int amount, String productName) {
                payments.add(result + " " + amount + " " + productName);
            }
        });
        assertEquals(0, platform.iqiyiPayment(activity, 600, "60 gems", "order-1"));
        assertEquals(Arrays.asList("0 600 60 gems"), payments);
        // Logged in order: amount, product, server id ppsmobile_s1, then the order id as exter.
        assertTrue(logged("ppsPayment 600 60 gems ppsmobile_s1 order-1"));
    }

    @Test
    public void loaded_userInfoIsTheSignedInUser() throws Exception {
        start();
        assertNull(platform.getQIYIInfo());
        platform.iqiyiUserLogin(activity);
        JSONObject info = platform.getQIYIInfo();
        assertEquals("1234", info.getString("game_id"));
        final List<String> async = new ArrayList<String>();
        platform.getQIYIInfoAsync(activity, new QIYIInfoCallBack() {
            @Override
            public void onQIYIInfo(JSONObject info) {
                async.add(info.toString());
            }
        });
        // Asserted without waiting, so the callback must run before getQIYIInfoAsync returns and
        // deliver the same JSON.
        assertEquals(Arrays.asList(info.toString()), async);
        assertTrue(info.getString("uid").length() > 0);
    }

    @Test
    public void loaded_sdkScreensReachThePluginWithTheActivity() throws Exception {
        start();
        platform.initSliderBar(activity);
        platform.back2Game(activity);
        platform.tryPlayEnd(activity);
        platform.vipInPay(activity);
        for (String screen : new String[]{"initSliderBar", "back2Game", "tryPlayEnd", "vipInPay"}) {
            assertTrue(screen, logged(screen + " " + activity.getLocalClassName()));
        }
    }

    @Test
    public void switchCallsTheNotify() {
        final List<String> calls = new ArrayList<String>();
        // This is the SDK's NotificationManager, not Android's; adding a notify replaces any
        // notify set earlier.
        NotificationManager.getInstance().addNotify(new NotificationManager.Notify() {
            @Override
            public void callOn() {
                calls.add("on");
            }

            @Override
            public void callOff() {
                calls.add("off");
            }
        });
        NotificationManager.getInstance().setSwitch(false);
        NotificationManager.getInstance().setSwitch(true);
        assertEquals(Arrays.asList("off", "on"), calls);
    }

    /**
     * Awaits exactly one true, so heard must be empty on entry, as it is in a fresh test object.
     */
    private void start() throws Exception {
        writePlugin("7.0.1");
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        platform.initPlatform(activity, "1234", listener);
        assertEquals(Arrays.asList(true), awaitInit(1));
    }

    /**
     * Answers request code 1 on a fresh PermissionCheckActivity; the outcome it reports comes from
     * the shadow application's grant, not from result.
     */
    private void answerPermission(int result) {
        Robolectric.buildActivity(PermissionCheckActivity.class).setup().get()
                .onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{result});
    }

    private List<Object> awaitInit(int count) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds; idling the main looper runs the posted
        // runnable that calls onInit. The list is returned even when short, so the assertion shows
        // what did arrive.
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard;
    }

    /** A plugin file: its version and one native library for this device's ABI. */
    private void writePlugin(String version) throws Exception {
        // newFolder throws if the plugin folder already exists, so call this only once per test;
        // the file is served at /plugin/com.ppsgame.sdk.apk.
        File plugin = new File(folder.newFolder("plugin"), "com.ppsgame.sdk.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plugin));
        zip.putNextEntry(new ZipEntry("version"));
        zip.write(version.getBytes("UTF-8"));
        // Matches GameSoLibManager's prefix for the same primary ABI, so this entry gets copied.
        zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libgame.so"));
        zip.write(new byte[]{0x7f, 'E', 'L', 'F'});
        zip.close();
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenController")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
