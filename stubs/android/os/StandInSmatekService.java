/*
 * Stand-in for the device's system service behind ISmatekService. The real service runs in the
 * board's system server and is not rebuilt here; this plain class plays it for the tests and the
 * example. It keeps what each call gives it and answers only from that.
 */
package android.os;

import android.app.ISmatekListener;
import android.view.InputEvent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInSmatekService implements ISmatekService {
    /** Every request that sets no state, as "name[arguments]", in the order it arrived. */
    public final List<String> requests = new ArrayList<>();

    private final List<ISmatekListener> mCallbacks = new ArrayList<>();
    private int mLinkStatus;
    private String mIpAddress;
    private String mNetmask;
    private String mGateway;
    private String mDns;
    private String mPrimaryStoragePath;
    private String mSdcardPath;
    private String mUsbPath;

    /** Mounts storage at these paths; null where nothing is mounted. */
    public void mount(String primaryStoragePath, String sdcardPath, String usbPath) {
        mPrimaryStoragePath = primaryStoragePath;
        mSdcardPath = sdcardPath;
        mUsbPath = usbPath;
    }

    /** A hardware key on the device is pressed or released. */
    public void pressKey(int keyCode, int action) {
        for (ISmatekListener callback : new ArrayList<>(mCallbacks)) {
            callback.onKeyEvent(keyCode, action);
        }
    }

    private void keep(String request, Object... arguments) {
        requests.add(request + Arrays.toString(arguments));
    }

    private void setLink(int status) {
        mLinkStatus = status;
        for (ISmatekListener callback : new ArrayList<>(mCallbacks)) {
            callback.ethernetLinkState(status);
        }
    }

    @Override public void shutdown() { keep("shutdown"); }
    @Override public void reboot() { keep("reboot"); }
    @Override public void goToSleep() { keep("goToSleep"); }
    @Override public void wakeUp() { keep("wakeUp"); }
    @Override public void setBrightness(int brightness) { keep("setBrightness", brightness); }
    @Override public void setRotation(String rotation) { keep("setRotation", rotation); }
    @Override public void setLcdBlackLight(boolean enable) { keep("setLcdBlackLight", enable); }
    @Override public void openOrCloseScreen(boolean enable) { keep("openOrCloseScreen", enable); }
    @Override public void setSysDate(int year, int month, int day) { keep("setSysDate", year, month, day); }
    @Override public void setSysTime(int hour, int minute) { keep("setSysTime", hour, minute); }
    @Override public void setSysVolume(int volume) { keep("setSysVolume", volume); }
    @Override public void setDateTime24hour(boolean h24) { keep("setDateTime24hour", h24); }
    @Override public void eraseAllData() { keep("eraseAllData"); }
    @Override public void setFilterPermissionPackageName(String packageName) {
        keep("setFilterPermissionPackageName", packageName);
    }
    @Override public void injectInputEvent(InputEvent inputEvent) { keep("injectInputEvent", inputEvent); }

    /** No renderer here: the screenshot is a plain placeholder file. */
    @Override
    public void screenshots(String path, String fileName) throws RemoteException {
        writeToNode(new File(path, fileName).getPath(), "placeholder screenshot");
    }

    @Override public String getEthernetIpAddress() { return mIpAddress; }
    @Override public int getEthernetLinkStatus() { return mLinkStatus; }
    @Override public String getNetmask() { return mNetmask; }
    @Override public String getGateway() { return mGateway; }
    @Override public String getDns() { return mDns; }
    @Override public void connectEth(String iface) { setLink(1); }
    @Override public void disconnectEth(String iface) { setLink(0); }

    @Override
    public void setStaticIpConfiguration(String ipAddress, String netmask, String gateway,
            String dns1, String dns2) {
        mIpAddress = ipAddress;
        mNetmask = netmask;
        mGateway = gateway;
        mDns = dns1;
    }

    /** No DHCP server answers here, so the static set-up is dropped and nothing replaces it. */
    @Override
    public void switchDHCP() {
        setStaticIpConfiguration(null, null, null, null, null);
    }

    @Override public String getPrimaryStoragePath() { return mPrimaryStoragePath; }
    @Override public String getSdcardPath() { return mSdcardPath; }
    @Override public String getUSBPath() { return mUsbPath; }

    /** Like a system service, it serves every registered callback, and each one only once. */
    @Override
    public void registerSmatekListener(ISmatekListener callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override public void unRegisterSmatekListener(ISmatekListener callback) { mCallbacks.remove(callback); }

    @Override
    public void writeToNode(String node, String value) throws RemoteException {
        try {
            Files.write(new File(node).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public String getDataFromNode(String node) throws RemoteException {
        try {
            return new String(Files.readAllBytes(new File(node).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RemoteException(e.toString());
        }
    }
}
