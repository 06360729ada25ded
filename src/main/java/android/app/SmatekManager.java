package android.app;

import android.content.Context;
import android.os.Environment;
import android.os.ISmatekService;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputEvent;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmatekManager {
    private static String TAG = "SmatekManager";

	/**
	 * Remote service interface behind every request except the local file, sysfs and /proc reads.
	 */
	ISmatekService mSmatekInterface;
	private Context context;
	private static final String FILENAME_PROC_VERSION = "/proc/version";
	private static final String WATCH_DOG = "/sys/class/watch_dog/enable";

	private static final String GPIO5C1="sys/class/smatek_gpio/gpio5c1";
	private static final String GPIO5C2="sys/class/smatek_gpio/gpio5c2";
	private StorageManager mStorageManager;
    public SmatekManager(Context context,ISmatekService iSmatekInterface) {
        mSmatekInterface = iSmatekInterface;
        this.context = context;
        
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Get the API version.
     */
    public String getAPIVersion() {
        // The fallback is returned only when the property is unset.
        return SystemProperties.get("persist.sys.smatek", "smatek_px30_api_v1.0");
    }

    /**
     * Get the device model.
     */
    public String getDeviceModel(){
    	return android.os.Build.MODEL;
    }
    
    /**
     * Get the android os version.
     */
   public String getAndroidOSVersion(){
	   return android.os.Build.VERSION.RELEASE;
   }

   /**
    * Get the ram total size.
    */
   public String getRunningMemory(){
	   return getTotalRam(context);
   }
   
   /**
    * Get the system storage total size.
    */
   public String getInternalStorageMemory(){
	   return getTotalInternalMemorySize(context);
   }
   
   /**
    * Get the system storage free size.
    */
   public String getInternalFreeStorageMemory(){
	   return getSystemStorageFreeSize(context);
   }
   
   /**
    * Get the kernel version.
    */
   public String getKernelVersion(){
	   return getFormattedKernelVersion();
   }
   
   /**
    * Get the version number of the operating system.
    */
   public String getBuilderNumberDisplay(){
	   return android.os.Build.DISPLAY;
   }
   
   /**
    * Shut down the system.
    */
   public void shutdown() {
        // Remote failures are swallowed here and in the other void wrappers, so callers get no
        // sign that the request did not reach the service.
        try {
            mSmatekInterface.shutdown();
        } catch (RemoteException e) {

        }
    }

   /**
    * reboot the system.
    */
    public void reboot() {
        try {
            mSmatekInterface.reboot();
        } catch (RemoteException e) {

        }
    }

    /**
     * Enable or disable watch dog.
     *
     * @param  isEnable
     */
    public void watchDogEnable(boolean isEnable) {
       if(isEnable) {
    	   // Writes "1" or "0" to the watchdog enable node; if the node is absent, nothing is
    	   // written.
    	   writeToFile(new File(WATCH_DOG), "1");
       } else {
    	   writeToFile(new File(WATCH_DOG), "0");
       }
   }
    
    /**
     * Take a screenshot.
     *
     * @param path,specify the screenshot storage path
     * @param fileName,specify screenshot file name
     */
     public void screenshots(String path, String fileName) {
        try {
            mSmatekInterface.screenshots(path, fileName);
        } catch (RemoteException e) {

        }
    }

    /**
     * Set device brightness.
     *
     * @param brightness
     */
    public void setBrightness(int brightness) {
        try {
            mSmatekInterface.setBrightness(brightness);
        } catch (RemoteException e) {

        }
    }

    /**
     * Set screen rotation direction.
     *
     * @param rotation
     */
    public void setRotation(String rotation) {
        try {
            mSmatekInterface.setRotation(rotation);
        } catch (RemoteException e) {

        }
    }

    /**
     * Get screen real height.
     *
     * @param context
     */
    public int getScreenHeight(Context context) {
		WindowManager mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// Real metrics give the full display size, without subtracting system decorations such as
		// the navigation bar.
		mDisplay.getRealMetrics(mDisplayMetrics);
		return mDisplayMetrics.heightPixels;

    }

    /**
     * Get screen real width.
     *
     * @param context
     */
    public int getScreenWidth(Context context) {
		WindowManager mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getRealMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;

    }

    public void setLcdBlackLight(boolean enable){
    	try {
            mSmatekInterface.setLcdBlackLight(enable);
        } catch (RemoteException e) {

        }
    }
    
    /**
     * Setting the system date.
     *
     * @param mYear,specify the value of the year
     * @param mMonth,specify the value of the month
     * @param mDay,specify the value of the day
     */
    public void setSystemDate(int mYear, int mMonth, int mDay) {
        try {
            mSmatekInterface.setSysDate(mYear, mMonth, mDay);
        } catch (RemoteException e) {

        }
    }

    /**
     * Setting the system time.
     *
     * @param mHour,specify the value of the hour
     * @param mMinute,specify the value of the minute
     */
    public void setSystemTime(int mHour, int mMinute) {
        try {
            mSmatekInterface.setSysTime(mHour, mMinute);
        } catch (RemoteException e) {

        }
    }

    /**
     * Setting system volume.
     *
     * @param volume
     */
    public void setSystemVolume(int volume) {
        try {
            mSmatekInterface.setSysVolume(volume);
        } catch (RemoteException e) {

        }
    }

    /**
     * Set the 24-hour time format.
     *
     * @param h24,enable time format 24 hours
     */
    public void setDateTime24hour(boolean h24) {
        try {
            mSmatekInterface.setDateTime24hour(h24);
        } catch (RemoteException e) {

        }
    }
    
    /**
     * Getting ethernet MAC address
     */
    public String getEthMacAddress(){
    	return getEthernetMacAddress();
    }

    /**
     * Getting local ip address
     */
    public String getEthIPAddress() {
        try {
            return mSmatekInterface.getEthernetIpAddress();
        } catch (RemoteException e) {

        }
        // null means either the service gave no address or the remote call failed.
        return null;
    }

    /**
     * Getting ethernet link status
     */
    public int getEthernetLinkStatus() {
        try {
            return mSmatekInterface.getEthernetLinkStatus();
        } catch (RemoteException e) {

        }
        // 0 is also returned when the remote call fails, so it cannot be told apart from a
        // reported 0 status.
        return 0;
    }

    /**
     * Getting ethernet Net mask.
     */
    public String getNetmask() {
        try {
            return mSmatekInterface.getNetmask();
        } catch (RemoteException e) {

        }
        return null;
    }

    /**
     * Getting ethernet gateway.
     */
    public String getGateway() {
        try {
            return mSmatekInterface.getGateway();
        } catch (RemoteException e) {

        }
        return null;
    }

    /**
     * Getting ethernet DNS.
     */
    public String getDns() {
        try {
            return mSmatekInterface.getDns();
        } catch (RemoteException e) {

        }
        return null;
    }

    /**
     * Disconnect the network
     *
     * @param iface, specify a network adapter name
     */
    public void disconnectEth(String iface) {
        try {
            mSmatekInterface.disconnectEth(iface);
        } catch (RemoteException e) {

        }
    }

    /**
     * connect the network.
     *
     * @param iface
     */
    public void connectEth(String iface) {
        try {
            mSmatekInterface.connectEth(iface);
        } catch (RemoteException e) {

        }
    }
    
    /**
     * Switching to DHCP mode from static IP.
     */
    public void switchDHCP() {
    	try {
    		mSmatekInterface.switchDHCP();
    	} catch (RemoteException e) {

    	}
    }

    /**
     * Get primary storage path.
     */
  public String getPrimaryStoragePath() {
	  try {
		  return mSmatekInterface.getPrimaryStoragePath();
	  } catch (RemoteException e) {

	  }
	  return null;
  }

  /**
   * get sdcard path.
   */
  public String getSdcardPath() {
	  try{
		 return mSmatekInterface.getSdcardPath(); 
	  } catch (RemoteException e) {
		  
	}
	 return null;
  }
  
  /**
   * get usb path.
   */
  public String getUSBPath() {
	  try{
		 return mSmatekInterface.getUSBPath(); 
	  } catch (RemoteException e) {
		  
	}
	 return null;
  }
    
  // gpio5c1 and gpio5c2 control
    public void contorlGpio5c1(boolean value) {
    	if(value) {
    		// Writes "1" when value is true and "0" otherwise, under the same rules as the
    		// watchdog node.
    		writeToFile(new File(GPIO5C1), "1");
    	} else {
    		writeToFile(new File(GPIO5C1), "0");
    	}
    }
    
    public void contorlGpio5c2(boolean value) {
    	if(value) {
    		writeToFile(new File(GPIO5C2), "1");
    	} else {
    		writeToFile(new File(GPIO5C2), "0");
    	}
    }
    
    ISmatekListener mSmatekListener;
    private final SmatekCallBackImpl mSmatekCallBack = new SmatekCallBackImpl(this);

    /**
     * Register an Smatek Listener callback.
     *
     * @param callback
     */
    public void addSmatekListener(ISmatekListener callback) {
        // Only one listener is kept, and a later call replaces the stored callback. The service is
        // given this manager's one wrapper, not the callback itself.
        this.mSmatekListener = callback;
        try {
            mSmatekInterface.registerSmatekListener(mSmatekCallBack);
        } catch (RemoteException e) {
        }
    }

    public void removeSmatekListener(ISmatekListener callback) {
        try {
            mSmatekInterface.unRegisterSmatekListener(mSmatekCallBack);
        } catch (RemoteException e) {
        }
        // The field is cleared after unregistering, whatever the remote call did.
        this.mSmatekListener = null;
    }
    
    public void setStaticIp(String ipAddress, String netmask, String gateway,String dns1,String dns2){
    	try{
    		mSmatekInterface.setStaticIpConfiguration(ipAddress,netmask,gateway,dns1,dns2);
    	}catch(RemoteException e){
    		
    	}
    }
    
    /**
     * Put the device to sleep.
     */
    public void goToSleep(){
    	try{
    		mSmatekInterface.goToSleep();
    	}catch(RemoteException e){
    		
    	}
    }
    
    /**
     * Wake up the device.
     */
    public void wakeUp(){
    	try{
    		mSmatekInterface.wakeUp();
    	}catch(RemoteException e){
    		
    	}
    }
    
    /**
     * Open or Close the device screen.
     */
    public void openOrCloseScreen(boolean enable){
    	try{
    		mSmatekInterface.openOrCloseScreen(enable);
    	}catch(RemoteException e){
    		
    	}
    }
    
    /**
     * Erase all data (factory reset).
     */
    public void eraseAllData() {
    	try{
    		mSmatekInterface.eraseAllData();
    	}catch(RemoteException e){
    		
    	}
    }
    
    /**
     * Add the filter permission packagename,various packagename
     * @param packageName
     */
    public void setFilterPermissionPackageName(String packageName){
    	try{
    		mSmatekInterface.setFilterPermissionPackageName(packageName);
    	}catch (RemoteException e){
    	
    	}
    }
    
    /**
     * write data to the node
     * @param node, eg:/sys/class/n_net
     * @param value, eg:1
     */
    public void writeToNode(String node, String value) {
    	try{
    		mSmatekInterface.writeToNode(node, value);
    	}catch (RemoteException e){
    	
    	}
    }
    
    /**
     * get data from the node
     * @param node, eg:/sys/class/n_net
     * @return the data of the node
     */
    public String getDataFromNode(String node) {
    	try{
    		return mSmatekInterface.getDataFromNode(node);
    	}catch (RemoteException e){
    		// null on failure, the same as the other getters.
    		return null;
    	}
    }
    
    /**
     * inject input event
     * @param inputEvent
     */
    public void injectInputEvent(InputEvent inputEvent) {
    	try{
    		mSmatekInterface.injectInputEvent(inputEvent);
    	}catch (RemoteException e){
    	
    	}
    }
    
    private String getTotalRam(Context context){
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        try{
           FileReader fileReader = new FileReader(path);
           BufferedReader br = new BufferedReader(fileReader,8192);
           // Only the first line is used. Splitting "MemTotal:   2029876 kB" on whitespace puts
           // the number at index 1.
           firstLine = br.readLine().split("\\s+")[1];
           br.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(firstLine != null){
            // /proc/meminfo reports kilobytes, so dividing by 1024*1024 gives gigabytes, rounded
            // up. For example, 2029876 kB becomes 1.94 and then "2GB". A failed read leaves
            // totalRam at 0 and returns "0GB".
            totalRam = (int)Math.ceil(Float.parseFloat(firstLine) / (1024 * 1024));
        }
        return totalRam+"GB";
    }
    
    //get system rom total size
    private String getTotalInternalMemorySize(Context context){
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		// Unlike the free size, the total comes from StorageManager rather than StatFs.
		long totalSize = storageManager.getPrimaryStorageSize();
		
		return Formatter.formatFileSize(context, totalSize);
    }
    
    //get system storage free size
    private String getSystemStorageFreeSize(Context context){
    	// Measures the data partition, not removable or external storage.
    	StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long counts = statFs.getAvailableBlocks();
        long size = statFs.getBlockSize();
        // Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
        // give 4096000 bytes, which Formatter shows in a readable unit.
        long availROMSize = counts * size;
        return Formatter.formatFileSize(context, availROMSize);
    }
    
	// kernel version
	private String getFormattedKernelVersion() {
		try {
			// Only the first line of /proc/version is read and parsed.
			return formatKernelVersion(readLine(FILENAME_PROC_VERSION));
		} catch (IOException e) {
			// Read errors give "Unavailable", the same text as a failed match.
			Log.e(TAG, "IO Exception when getting kernel version for Device "
					+ "Info screen", e);

			return "Unavailable";
		}
	}

	private String formatKernelVersion(String rawKernelVersion) {
		// Example:
		// Linux version 3.0.31-g6fb96c9 (android-build@xxx.xxx.xxx.xxx.com) \
		//     (gcc version 4.6.x-xxx 20120106 (prerelease) (GCC) ) #1 SMP PREEMPT \
		//     Thu Jun 28 11:02:39 PDT 2012

		final String PROC_VERSION_REGEX = "Linux version (\\S+) " + /* group 1: "3.0.31-g6fb96c9" */
				"\\((\\S+?)\\) " + /* group 2: "x@y.com" (kernel builder) */
				"\\((.+?)\\) " + /* group 3: "gcc ..." (kernel compiler) */
				"(#\\d+) " + /* group 4: "#1" */
				"(?:.*?)?" + /* ignore: optional SMP, PREEMPT, and any CONFIG_FLAGS */
				"((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)"; /* group 5: "Thu Jun 28 11:02:39 PDT 2012" */

		Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(rawKernelVersion);
		// The whole line must match, not just a prefix; any other layout yields "Unavailable".
		if (!m.matches()) {
			Log.e(TAG, "Regex did not match on /proc/version: " + rawKernelVersion);
			return "Unavailable";
		} else if (m.groupCount() < 4) {
			Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
					+ " groups");
			return "Unavailable";
		}
		return m.group(1) + " (" + m.group(3) + ")\n" + m.group(2) + " " + m.group(4)
				+ "\n" + m.group(5);
	}
	
	private String readLine(String filename) throws IOException {
		// Only the first line is returned, and the reader is closed even if reading throws.
		BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}
	
	private void writeToFile(File file, String str) {
        Log.i(TAG, "-Write2File-value="+str+",file.exists()="+file.exists()+",file="+file.getPath());
        // Nothing is created here. The write happens only when the node already exists and a value
        // is given. IO errors are printed and otherwise ignored.
        if (file!=null && file.exists() && str!=null) {
            try {
                FileOutputStream fout = new FileOutputStream(file);
                PrintWriter pWriter = new PrintWriter(fout);
                // println adds a newline after the value, so the node receives "1\n" or "0\n".
                pWriter.println(str);
                pWriter.flush();
                pWriter.close();
                fout.close();
            } catch (IOException re) {
                re.printStackTrace();
            }
        }
	}
	
	
	private String getEthernetMacAddress(){
		try {
			File file = new File("/sys/class/net/eth0/address");
			// Without an eth0 node there is no MAC to report, so null is returned instead of
			// throwing.
			if(!file.exists())
				return null;
			
			 // A MAC address such as "aa:bb:cc:dd:ee:ff" is 17 characters, so the cut drops the
			 // trailing newline. The result is upper-cased.
			 return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
         } catch (IOException e) {
             e.printStackTrace();
         }
		
		return null;
	}
	
	private String loadFileAsString(String filePath) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        // Reads to end of file, so any trailing newline stays in the result.
        while((numRead = reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);            
        }
        reader.close();
        return fileData.toString();
    }
	
	private String executer(String command) {
	
		StringBuffer output = new StringBuffer();
		
		Process process = null;
		DataOutputStream os = null;
		
		try {
			process = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(process.getOutputStream());
			// The command is fed to a shell on standard input, followed by exit so the shell ends
			// and waitFor can return.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");			
			os.flush();
			process.waitFor();
			
			// Output is read only after the shell exits. Lines are joined and the result trimmed,
			// so a failure yields an empty string.
			BufferedReader response = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = "";
			while ((line = response.readLine()) != null) {
				output.append(line + "\n");
			}
			Log.e("executer", "line :" + line);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				
				if (process != null)
					process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return output.toString().trim();
	}
}
