/*
 * Drives SmatekManager once, as an app would, inside Robolectric's application context with a
 * StandInSmatekService answering its service calls. Fake statistics for the data partition are
 * registered before the storage getters run, because those getters read them. The device details
 * are printed, then a static IP is applied and read back. Last, a listener is added, and then a
 * key press and a link up and down are raised from the service side, so the listener prints three
 * events. The listener has to be added before those calls, because events that arrive with no
 * listener are dropped.
 */
import android.app.ISmatekListener;
import android.app.SmatekManager;
import android.content.Context;
import android.os.Environment;
import android.os.StandInSmatekService;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * An app's use of SmatekManager, run under Robolectric on the stand-in device service:
 * mvn -B -q test -Dtest=SmatekExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SmatekExample {
    @Test
    public void run() {
        // The manager sends every request it does not answer from local files to this service
        // object, so the later calls on service and manager act on the same state.
        Context context = RuntimeEnvironment.getApplication();
        StandInSmatekService service = new StandInSmatekService();
        SmatekManager manager = new SmatekManager(context, service);
        // 4,000,000 blocks of the data partition, 1,000,000 of them available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1200000, 1000000);

        System.out.println("API version:     " + manager.getAPIVersion());
        System.out.println("Model:           " + manager.getDeviceModel());
        System.out.println("Android:         " + manager.getAndroidOSVersion());
        System.out.println("Build:           " + manager.getBuilderNumberDisplay());
        System.out.println("RAM:             " + manager.getRunningMemory());
        System.out.println("Storage total:   " + manager.getInternalStorageMemory());
        // This comes from the available blocks, not the free ones: 1,000,000 times
        // ShadowStatFs.BLOCK_SIZE, formatted by Formatter.
        System.out.println("Storage free:    " + manager.getInternalFreeStorageMemory());
        // The version comes back as three lines separated by newlines, or as "Unavailable" when
        // /proc/version cannot be parsed; the replace puts it on one printed line.
        System.out.println("Kernel:          " + manager.getKernelVersion().replace("\n", " / "));
        // At mdpi one dp is one pixel, so the qualifiers w1280dp-h800dp give 1280x800.
        System.out.println("Screen:          " + manager.getScreenWidth(context) + "x"
                + manager.getScreenHeight(context));

        manager.setStaticIp("192.168.1.50", "255.255.255.0", "192.168.1.1", "8.8.8.8", "8.8.4.4");
        System.out.println("Static IP:       " + manager.getEthIPAddress() + " mask "
                + manager.getNetmask() + " gateway " + manager.getGateway() + " dns "
                + manager.getDns());

        manager.addSmatekListener(new ISmatekListener() {
            @Override
            public void onKeyEvent(int keyCode, int action) {
                System.out.println("Key event:       key code " + keyCode
                        + (action == KeyEvent.ACTION_DOWN ? " down" : " up"));
            }

            @Override
            public void ethernetLinkState(int state) {
                // The service reports 1 after connectEth and 0 after disconnectEth.
                System.out.println("Ethernet link:   " + (state == 1 ? "up" : "down"));
            }
        });
        // With the listener in place, this prints key code 24 down.
        service.pressKey(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
        // Each call changes the link state and notifies the listener, so "up" and then "down" are
        // printed.
        manager.connectEth("eth0");
        manager.disconnectEth("eth0");
    }
}
