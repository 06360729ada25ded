/*
 * Runs each job of SmatekManager under Robolectric and checks either what reached a
 * StandInSmatekService or the value the job returns. Requests that set no state are checked
 * through the service's ordered requests list. Network, storage and link state are checked through
 * the service's getters, and file jobs through the files they leave behind. Listener tests raise
 * key presses and link changes from the service side and record what the current listener
 * receives. A dynamic proxy takes the service's place where a test needs every call to fail, or
 * needs to capture the exact argument passed to the service.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.ISmatekService;
import android.os.RemoteException;
import android.os.StandInSmatekService;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/** Each job of SmatekManager called as an app calls it, on the stand-in device service. */
@RunWith(RobolectricTestRunner.class)
public class SmatekManagerTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a new service whose requests
     * list starts empty; the exact-list assertions depend on that.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInSmatekService service = new StandInSmatekService();
    private final SmatekManager manager = new SmatekManager(context, service);

    /** Gives the kernel version job its /proc/version line; null makes the read fail. */
    @Implements(SmatekManager.class)
    public static class ShadowProcVersion {
        static String line;

        @Implementation
        protected String readLine(String filename) throws IOException {
            // A null line makes the read throw, so getKernelVersion takes its failure path.
            if (line == null) {
                throw new IOException(filename + " is unreadable");
            }
            return line;
        }
    }

    @Test
    public void deviceIdentity_apiVersionFallsBackOnlyWhileThePropertyIsUnset() {
        // This assertion must run before the property is set below, because the fallback value is
        // only returned while the property is unset.
        assertEquals("smatek_px30_api_v1.0", manager.getAPIVersion());
        SystemProperties.set("persist.sys.smatek", "smatek_px30_api_v2.0");
        assertEquals("smatek_px30_api_v2.0", manager.getAPIVersion());
        assertEquals(Build.MODEL, manager.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, manager.getAndroidOSVersion());
        assertEquals(Build.DISPLAY, manager.getBuilderNumberDisplay());
    }

    @Test
    public void runningMemory_isMemTotalInGigabytesRoundedUp() throws IOException {
        // MemTotal is the first line of /proc/meminfo and is given in kB, so the expected value is
        // read from the host's own file.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        // This is a ceiling division by 1,048,576 kB. For 3,880,000 kB it gives (3,880,000 +
        // 1,048,575) / 1,048,576 = 4, so "4GB" is expected.
        long gigabytes = (Long.parseLong(memTotal) + 1024 * 1024 - 1) / (1024 * 1024);
        assertEquals(gigabytes + "GB", manager.getRunningMemory());
    }

    @Test
    public void storageSizes_totalFromStorageManagerFreeFromAvailableDataBlocks() {
        // The arguments are 1000 blocks in total, 500 free and 250 available. The free-space job
        // must use the 250 available blocks, and the total must come from StorageManager, not from
        // the 1000 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250);
        long primary = context.getSystemService(StorageManager.class).getPrimaryStorageSize();
        assertEquals(Formatter.formatFileSize(context, primary), manager.getInternalStorageMemory());
        assertEquals(Formatter.formatFileSize(context, 250L * ShadowStatFs.BLOCK_SIZE),
                manager.getInternalFreeStorageMemory());
    }

    @Test
    @Config(shadows = ShadowProcVersion.class)
    public void kernelVersion_parsedToThreeLinesElseUnavailable() {
        // The full line splits into three lines: the version with its compiler group, then
        // builder@host with the build number, then the date.
        ShadowProcVersion.line = "Linux version 4.4.194 (builder@px30.example) (gcc version 6.3.1"
                + " 20170404 (Linaro GCC 6.3-2017.05) ) #2 SMP PREEMPT Thu Jun 28 11:02:39 CST 2022";
        assertEquals("4.4.194 (gcc version 6.3.1 20170404 (Linaro GCC 6.3-2017.05) )\n"
                + "builder@px30.example #2\nThu Jun 28 11:02:39 CST 2022", manager.getKernelVersion());
        // This line has no parenthesised builder or compiler groups, so parsing fails and
        // "Unavailable" is expected.
        ShadowProcVersion.line = "Linux version 4.4.194 #2 SMP PREEMPT Thu Jun 28 11:02:39 CST 2022";
        assertEquals("Unavailable", manager.getKernelVersion());
        ShadowProcVersion.line = null;
        assertEquals("Unavailable", manager.getKernelVersion());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void screenSize_isTheDisplaysRealSize() {
        // At mdpi, dp equals pixels, so the qualifiers give a real size of 800x480.
        assertEquals(800, manager.getScreenWidth(context));
        assertEquals(480, manager.getScreenHeight(context));
    }

    @Test
    public void ethMacAddress_isEth0AddressUpperCasedOrNullWithoutIt() throws IOException {
        File node = new File("/sys/class/net/eth0/address");
        // The expected value follows the host: the node's contents trimmed and upper-cased when it
        // exists, otherwise null.
        String expected = node.exists()
                ? new String(Files.readAllBytes(node.toPath())).trim().toUpperCase() : null;
        assertEquals(expected, manager.getEthMacAddress());
    }

    @Test
    public void watchDog_absentNodeIsNeitherWrittenNorCreated() {
        manager.watchDogEnable(true);
        // On the host the watchdog node does not exist; the call must not create it.
        assertFalse(new File("/sys/class/watch_dog/enable").exists());
    }

    @Test
    public void gpio_writesOneOrZeroToAnExistingNodeAndCreatesNone() throws IOException {
        // The path has no leading slash, so it resolves under the working directory. The test
        // expects the manager to write to this same relative path.
        File gpio5c1 = new File("sys/class/smatek_gpio/gpio5c1");
        gpio5c1.getParentFile().mkdirs();
        // The file is created first so that writing to it is possible; gpio5c2 is left absent so
        // the test can check that no file is created for it.
        gpio5c1.createNewFile();
        try {
            manager.contorlGpio5c1(true);
            // Each write is the digit followed by a newline, and it replaces the file's earlier
            // contents.
            assertEquals("1\n", new String(Files.readAllBytes(gpio5c1.toPath())));
            manager.contorlGpio5c1(false);
            assertEquals("0\n", new String(Files.readAllBytes(gpio5c1.toPath())));
            manager.contorlGpio5c2(true);
            assertFalse(new File("sys/class/smatek_gpio/gpio5c2").exists());
        } finally {
            // The file is removed even when an assertion fails, so the next run starts without it.
            gpio5c1.delete();
        }
    }

    @Test
    public void power_requestsReachTheService() {
        manager.shutdown();
        manager.reboot();
        manager.goToSleep();
        manager.wakeUp();
        // Each request is recorded as its name followed by Arrays.toString of its arguments, so a
        // request with no arguments shows as "[]".
        assertEquals(Arrays.asList("shutdown[]", "reboot[]", "goToSleep[]", "wakeUp[]"),
                service.requests);
    }

    @Test
    public void displayControl_requestsReachTheService() {
        manager.setBrightness(128);
        manager.setRotation("90");
        manager.setLcdBlackLight(false);
        manager.openOrCloseScreen(true);
        assertEquals(Arrays.asList("setBrightness[128]", "setRotation[90]",
                "setLcdBlackLight[false]", "openOrCloseScreen[true]"), service.requests);
    }

    @Test
    public void screenshots_fileIsWrittenWhereAsked() {
        File folder = new File("screenshots");
        folder.mkdirs();
        // Any earlier file is removed first, so the assertion only passes if this call wrote the
        // file; the service writes a placeholder file through writeToNode.
        new File(folder, "shot.png").delete();
        manager.screenshots(folder.getPath(), "shot.png");
        assertTrue(new File(folder, "shot.png").exists());
    }

    @Test
    public void dateAndTime_requestsReachTheService() {
        manager.setSystemDate(2026, 12, 16);
        manager.setSystemTime(15, 30);
        manager.setDateTime24hour(true);
        // Month 12 arrives as 12, so the manager passes the date through without shifting it.
        assertEquals(Arrays.asList("setSysDate[2026, 12, 16]", "setSysTime[15, 30]",
                "setDateTime24hour[true]"), service.requests);
    }

    @Test
    public void volume_requestReachesTheService() {
        manager.setSystemVolume(7);
        assertEquals(Arrays.asList("setSysVolume[7]"), service.requests);
    }

    @Test
    public void ethernetStatus_isWhatTheServiceReports() {
        // The service is set directly; the null second DNS server is ignored, and getDns returns
        // the first.
        service.setStaticIpConfiguration("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53", null);
        service.connectEth("eth0");
        assertEquals("192.0.2.10", manager.getEthIPAddress());
        assertEquals("255.255.255.0", manager.getNetmask());
        assertEquals("192.0.2.1", manager.getGateway());
        assertEquals("192.0.2.53", manager.getDns());
        assertEquals(1, manager.getEthernetLinkStatus());
    }

    @Test
    public void ethernetSetUp_staticThenDhcpAndTheLinkUpAndDown() {
        manager.setStaticIp("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53", "192.0.2.54");
        assertEquals("192.0.2.10", service.getEthernetIpAddress());
        assertEquals("192.0.2.53", service.getDns());
        // With no DHCP answer, switching clears the address, mask, gateway and DNS to null.
        manager.switchDHCP();
        assertNull(service.getEthernetIpAddress());
        manager.connectEth("eth0");
        assertEquals(1, service.getEthernetLinkStatus());
        manager.disconnectEth("eth0");
        assertEquals(0, service.getEthernetLinkStatus());
    }

    @Test
    public void storagePaths_areWhatIsMounted() {
        // A null USB path means nothing is mounted there, so getUSBPath answers null.
        service.mount("/storage/emulated/0", "/storage/3A5C-1B2D", null);
        assertEquals("/storage/emulated/0", manager.getPrimaryStoragePath());
        assertEquals("/storage/3A5C-1B2D", manager.getSdcardPath());
        assertNull(manager.getUSBPath());
    }

    @Test
    public void events_reachOnlyTheCurrentListenerAndNoneAfterRemove() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        manager.addSmatekListener(recorder(first));
        service.pressKey(KeyEvent.KEYCODE_F1, KeyEvent.ACTION_DOWN);
        manager.connectEth("eth0");
        // KEYCODE_F1 is 131 and ACTION_DOWN is 0, so the first listener records "key 131 0" and
        // then "link 1" from connectEth.
        assertEquals(Arrays.asList("key 131 0", "link 1"), first);
        ISmatekListener current = recorder(second);
        // Adding a listener replaces the current one: the first list stays at two entries, and
        // ACTION_UP (1) reaches only the second.
        manager.addSmatekListener(current);
        service.pressKey(KeyEvent.KEYCODE_F1, KeyEvent.ACTION_UP);
        assertEquals(2, first.size());
        assertEquals(Arrays.asList("key 131 1"), second);
        manager.removeSmatekListener(current);
        service.pressKey(KeyEvent.KEYCODE_F1, KeyEvent.ACTION_DOWN);
        manager.disconnectEth("eth0");
        // After remove, neither the key press nor the link change reaches any listener, so the
        // second list stays at one entry.
        assertEquals(1, second.size());
        List<Object> given = new ArrayList<>();
        // The proxy records the first argument of every service call, which here is the callback
        // given to register and then to unregister.
        SmatekManager recorded = new SmatekManager(context, (ISmatekService) Proxy.newProxyInstance(
                ISmatekService.class.getClassLoader(), new Class<?>[] {ISmatekService.class},
                (proxy, method, arguments) -> given.add(arguments[0])));
        recorded.addSmatekListener(current);
        recorded.removeSmatekListener(current);
        // Both calls must pass the identical object; otherwise the service's unregister would not
        // find the callback it holds.
        assertSame(given.get(0), given.get(1));
    }

    @Test
    public void eraseAllData_requestReachesTheService() {
        manager.eraseAllData();
        assertEquals(Arrays.asList("eraseAllData[]"), service.requests);
    }

    @Test
    public void permissionFilter_requestReachesTheService() {
        manager.setFilterPermissionPackageName("com.example.kiosk");
        assertEquals(Arrays.asList("setFilterPermissionPackageName[com.example.kiosk]"),
                service.requests);
    }

    @Test
    public void deviceNodes_valueWrittenIsReadBack() {
        // The service treats the node name as a file path, here a relative file in the working
        // directory; the value read back is exactly what was written.
        manager.writeToNode("n_net", "1");
        assertEquals("1", manager.getDataFromNode("n_net"));
    }

    @Test
    public void inputInjection_eventReachesTheService() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        manager.injectInputEvent(event);
        // The request string embeds the event's toString, which shows the same event object
        // reached the service.
        assertEquals(Arrays.asList("injectInputEvent[" + event + "]"), service.requests);
    }

    @Test
    public void remoteFailures_areSwallowedAndGettersAnswerNullOrZero() {
        // Every method of this proxy throws RemoteException. The manager must catch each one:
        // setters return quietly, and getters answer null or 0.
        ISmatekService failing = (ISmatekService) Proxy.newProxyInstance(
                ISmatekService.class.getClassLoader(), new Class<?>[] {ISmatekService.class},
                (proxy, method, arguments) -> {
                    throw new RemoteException("service died");
                });
        SmatekManager broken = new SmatekManager(context, failing);
        broken.shutdown();
        broken.reboot();
        broken.goToSleep();
        broken.wakeUp();
        broken.setBrightness(1);
        broken.setRotation("0");
        broken.setLcdBlackLight(true);
        broken.openOrCloseScreen(false);
        broken.screenshots("screenshots", "none.png");
        broken.setSystemDate(2026, 1, 1);
        broken.setSystemTime(0, 0);
        broken.setDateTime24hour(false);
        broken.setSystemVolume(0);
        broken.setStaticIp("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53", null);
        broken.switchDHCP();
        broken.connectEth("eth0");
        broken.disconnectEth("eth0");
        broken.addSmatekListener(recorder(new ArrayList<>()));
        broken.removeSmatekListener(null);
        broken.eraseAllData();
        broken.setFilterPermissionPackageName("com.example.kiosk");
        broken.writeToNode("n_net", "1");
        broken.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Registration failed, so the manager keeps no listener.
        assertNull(broken.mSmatekListener);
        assertNull(broken.getEthIPAddress());
        assertNull(broken.getNetmask());
        assertNull(broken.getGateway());
        assertNull(broken.getDns());
        assertEquals(0, broken.getEthernetLinkStatus());
        assertNull(broken.getPrimaryStoragePath());
        assertNull(broken.getSdcardPath());
        assertNull(broken.getUSBPath());
        assertNull(broken.getDataFromNode("n_net"));
    }

    /**
     * Records each event as "key <code> <action>" or "link <state>", so the order of delivered
     * events can be compared as a list.
     */
    private static ISmatekListener recorder(List<String> events) {
        return new ISmatekListener() {
            @Override
            public void onKeyEvent(int keyCode, int action) {
                events.add("key " + keyCode + " " + action);
            }

            @Override
            public void ethernetLinkState(int state) {
                events.add("link " + state);
            }
        };
    }
}
