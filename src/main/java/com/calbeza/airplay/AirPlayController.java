/*
 * Discovers AirPlay receivers and sends them playback commands. As a thread, run() registers an
 * mDNS listener for "_airplay._tcp.local.", sweeps the local /24 once for hosts accepting TCP on
 * port 7000, then every 3 seconds re-probes each known device, drops those whose failure count
 * passes 3 and re-adds one dropped device per pass once it answers again. The static methods share
 * devicesById, removedDevices, currentDevice and playbackState with that thread and with
 * AirPlayListener. selectDevice must pick a target before any command, because AirPlayHttpClient
 * sends every request to getCurrentDevice(). Failed commands go through handleErrorCode, which
 * decides whether a 401 is retried.
 */
package com.calbeza.airplay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.NetworkHelper;
import com.calbeza.log.LoggerWrapper;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.ModelUtil;
import org.jupnp.support.model.PositionInfo;

public class AirPlayController extends Thread {
	
	private static final Class<?> logClass = AirPlayController.class;
	private static javax.jmdns.JmDNS mdnsService = null;
	/**
	 * Known devices keyed by AirPlayDevice.getId(), which hashes address and port, so the scan and
	 * mDNS finding the same host and port produce one entry; addDevice and removeDevice lock on
	 * this map.
	 */
	private static Map<String, AirPlayDevice> devicesById = new HashMap<String, AirPlayDevice>();
	private static ArrayList<AirPlayDevice> removedDevices = new ArrayList<AirPlayDevice>();
	private static PlaybackState playbackState = PlaybackState.STOPPED;
	private static AirPlayDevice currentDevice = null;
	public static String password = null;
	private static int pendingCount = 0;
	private static int authAttempts = 0;
	private static Context context = null;
	public static boolean discovering = false;
	private static boolean active = false;
	static int counter = 0;

	Socket socket ;
	private long timestamp = 0L;
	
	public enum PlaybackState {
		PLAYING,
		STOPPED,
		PAUSED
	}
	
	/**
	 * Request paths on the receiver. Seek and Rate end in "=" so the caller appends the number,
	 * e.g. Rate.path + 1.0 gives "/rate?value=1.0"; State is the Seek path without a query and is
	 * read with GET.
	 */
	public enum Endpoint {
		
		Play("/play"),
		Stop("/stop"),
		Seek("/scrub?position="),
		State("/scrub"),
		Rate("/rate?value="),
		Photo("/photo"),
		playbackInfo ("/playback-info");

		public final String path;

		Endpoint(String path) {
			this.path = path;
		}
	}
	    
    public AirPlayController(Context context) 
    {
    	this.setName("AirPlayController");
    }

    /**
     * Registers mDNS discovery, does a single subnet sweep, then stays in the monitor loop until
     * an exception escapes it.
     */
    @Override
    public void run() {
        LoggerWrapper.getLogger(logClass).info("AirPlay Controller started");
        try {
            mdnsService = javax.jmdns.JmDNS.create();
            mdnsService.addServiceListener("_airplay._tcp.local.", new AirPlayListener());
        } catch (Exception ex) {
            LoggerWrapper.getLogger(logClass).error("Bad stuff happened " + ex.getMessage());
        }

        try {
            LoggerWrapper.getLogger(logClass).info("Starting airplay scan.");

            String subnet = null;
            try
            {
                // Group 1 is the first three octets, so an address a.b.c.d yields the prefix
                // "a.b.c."; a local address that does not match falls back to the fixed prefix
                // below.
                Pattern p = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})(\\.[0-9]{1,3})");
                Matcher m = p.matcher(NetworkHelper.getLocalIpAddress());
                if (m.find())
                {
                    subnet = m.group(1) + ".";
                }
                else
                {
                    subnet = "192.168.0.";
                }
            }
            catch (NullPointerException ex)
            {
                LoggerWrapper.getLogger(logClass).info("Exception in getting ip address prefix..");
            }

            // Probes hosts .1 to .255 one by one with an 80 ms connect timeout plus a 1 ms pause,
            // so a sweep where nothing answers takes about 255 × 81 ms, roughly 21 seconds.
            for (int i = 1; i <= 255; i++) {
                Thread.sleep(1);

                try {
                    InetAddress addr = InetAddress.getByName(subnet + i);
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(addr, 7000), 80);
                    // Any host accepting a connection on port 7000 is added under a generated
                    // name; if mDNS already reported it with the same address and port, the ids
                    // match and addDevice skips it.
                    addDevice(new AirPlayDevice("Apple TV " + subnet + i, addr, 7000),false);
                    s.close();
                } catch (Exception ex) {
                    // just continue.
                }
            }

        } catch (InterruptedException e) {
            LoggerWrapper.getLogger(logClass).info("Airplay scan exception  " + e.toString());
        }
      
        try {
            // Monitor loop. An interrupt during the 3 s wait at the bottom ends the thread, while
            // one during a probe pause is caught by the inner handler and only cuts that pass
            // short.
            while (true) {

                try
                {
                    // iterate over a snapshot, removeDevice() changes the map
                    Object[] devices = devicesById.values().toArray();

                    for (Object entry : devices)
                    {
                        Thread.sleep(1);
                        AirPlayDevice device = (AirPlayDevice) entry;

                        InetAddress addr = device.getAddress();
                        socket = new Socket();
                        try
                        {

                            socket.connect(new InetSocketAddress(addr, 7000), 80);
                            // A success clears the count, so a device is dropped after four failed
                            // probes in a row (counts 1, 2, 3, 4; 4 > 3).
                            device.failureCount = 0;
                            socket.close();
                        }
                        catch (Exception e) {
                            device.failureCount++;
                        }

                        if (device.failureCount > 3) {
                            removeDevice(device.getId());
                        }
                    }


                    if (removedDevices != null) {
                        try{
                            Object[] removed = removedDevices.toArray();
                            for (Object entry : removed) {

                                Thread.sleep(1);

                                AirPlayDevice device =  (AirPlayDevice) entry;
                                if(device==null)continue;
                                InetAddress addr = device.getAddress();
                                socket = new Socket();
                                try {
                                    socket.connect(new InetSocketAddress(addr, 7000), 80);
                                    socket.close();
                                    // The same object, with the same id, goes back into the map.
                                    // Its failureCount stays above 3 until its next successful
                                    // probe, so one failure on the next pass drops it again.
                                    addDevice(device,false);
                                    removedDevices.remove(device);
                                    break;
                                }catch (Exception ex)
                                {
                                }
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                Thread.sleep(3000);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
	
	public static boolean selectDevice(String id) {
		return setCurrentDevice(devicesById.get(id));
	}

	/**
	 * Reselecting the current device keeps the socket; any other choice closes the shared socket.
	 * An unknown id clears the selection and returns false.
	 */
	private static boolean setCurrentDevice(AirPlayDevice newDevice) {
		if (newDevice != null && currentDevice == newDevice)
			return true;

		currentDevice = newDevice;
		// Closing makes AirPlayHttpClient see a closed socket and connect to the new device on the
		// next request instead of reusing the old connection.
		AirPlayHttpClient.closeSocket();

		if (newDevice == null)
			return false;
		else
			return true;
	}
	
	public static AirPlayDevice getCurrentDevice() {
		return currentDevice;
	}

    /**
     * Check and insert run under the map lock, so the listener and the scan cannot both add the
     * same id; only the first insert registers a DLNA renderer.
     */
    public static void addDevice(AirPlayDevice newDevice,boolean fromZeroConf) {
        synchronized (devicesById) {

            //make sure we dont add duplicates
            if (!devicesById.containsKey(newDevice.getId())) {

            	LoggerWrapper.getLogger(logClass).info("AirPlay device added " +newDevice.getName());
                devicesById.put(newDevice.getId(), newDevice);
                DLNAController.addRenderer(newDevice);
            }
        }
    }

    public static void removeDevice(String id) {
        synchronized (devicesById) {
            if (devicesById.containsKey(id)) {
                AirPlayDevice device = devicesById.get(id);
                try
                {
                    removedDevices.add(device);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                LoggerWrapper.getLogger(logClass).info("AirPlay device removed: " + id);
                devicesById.remove(id);
                DLNAController.removeRenderer(device);
            }
        }
    }
        
    public static void playMedia(MediaItem mediaItem)
    {
    	try
    	{

    		String location = mediaItem.getUri();
    		mediaItem.setUri(location);

    		HttpResponse response = null;
        	if(mediaItem.getMediaType() == MediaItem.MediaType.IMAGE)
        	{
        		response = AirPlayHttpClient.showPhoto(location);
        	}
        	else
        	{
        		response = AirPlayHttpClient.play(location);
        	}

			if(response.getStatusCode() == HttpURLConnection.HTTP_OK)
			{
				LoggerWrapper.getLogger(logClass).info(" airplay playback success ..");
				playbackState = PlaybackState.PLAYING;
			}
        	else
			{
				LoggerWrapper.getLogger(logClass).info(" airplay playback failed, The response is =  " + response.getProtocol() + "  & rc is  " + response.getStatusCode());
				// Retry happens only for a 401 with a password set. Example with authAttempts 0:
				// three 401 replies each return 1 (attempts 1, 2, 3) and replay the request; a
				// fourth 401 returns 0 and resets the count, so at most four requests go out.
				if (handleErrorCode(response.getStatusCode()) == 1)
					playMedia(mediaItem);
			}
    	}
    	catch(Exception ex)
    	{
    		LoggerWrapper.getLogger(logClass).error("Airplay playback exception " + ex.getMessage());
    	}
    }

	/**
	 * handleErrorCode's result is not used here, so there is no retry, but a 401 still closes the
	 * socket and counts an attempt.
	 */
	public static void stopPlayback()
	{
		try
		{

			HttpResponse response = AirPlayHttpClient.stop();
			if(response.getStatusCode() == HttpURLConnection.HTTP_OK)
			{
				LoggerWrapper.getLogger(logClass).info("airplay stop action success.");
				playbackState = PlaybackState.STOPPED;
			}
			else
			{
				LoggerWrapper.getLogger(logClass).info("airplay stop action failed, response message : " + response.getProtocol() + " & RC is " + response.getStatusCode());
				handleErrorCode(response.getStatusCode());
			}
		}
        catch(Exception ex)
        {
        	LoggerWrapper.getLogger(logClass).error("airplay stop action exception " + ex.getMessage());
        }
	}

	/**
	 * Asks the receiver for duration and position, truncates both to whole seconds and posts them
	 * to handler as a PositionInfo; nothing is posted on a non-200 reply or on any exception.
	 */
	public static void updatePlaybackState(Handler handler)
	{
		try
		{
			HttpResponse response = AirPlayHttpClient.getState();
			if(response.getStatusCode() == HttpURLConnection.HTTP_OK)
			{
				// Both values come from a text/parameters body parsed by HttpResponse; a missing
				// duration makes Float.valueOf throw, which ends in the outer catch.
				String durationS = response.getParameters().get("duration");
				String posS = response.getParameters().get("position");

				int dur = Float.valueOf(durationS).intValue();	
				int pos = 0;
				try
				{
					pos = Float.valueOf(posS).intValue();
				}
				catch (Exception e) {
				}

				// E.g. duration "125.73" truncates to 125 before conversion to a time string; one
				// position string fills both position fields.
				PositionInfo positionInfo = new PositionInfo(0, ModelUtil.toTimeString(dur),"" ,ModelUtil.toTimeString(pos),ModelUtil.toTimeString(pos));

				if (handler!= null)
				{
					Message msg = new Message();
					msg.what = 14;
					msg.obj = positionInfo;
					handler.sendMessage(msg);
				}
			}
			else
			{
				LoggerWrapper.getLogger(logClass).info("Airplay getstate failed r: " + response.getProtocol() + " & c "+response.getStatusCode());
			}

		} 
     	catch (Exception ex) 
     	{
     		LoggerWrapper.getLogger(logClass).error("airplay playback state exception " + ex.getMessage());
     	}
	}
	
	/**
	 * pos is widened to a double in the path, so 30 is sent as "/scrub?position=30.0".
	 */
	public static void seekTo(int pos)
	{
		try
		{
			LoggerWrapper.getLogger(logClass).info("Airplay seek ");	
			HttpResponse response = AirPlayHttpClient.seek(pos);
			if (response.getStatusCode() == HttpURLConnection.HTTP_OK)
			{
				LoggerWrapper.getLogger(logClass).info("airplay seek success.");
			} 
			else
			{
				LoggerWrapper.getLogger(logClass).info("airplay seek failed " + response.getProtocol() + " & c : " + response.getStatusCode());
				handleErrorCode(response.getStatusCode());
			}
		}
		catch (Exception ex) 
     	{
     		LoggerWrapper.getLogger(logClass).error("airplay seek exce " + ex.getMessage());
     	}
	}

	public static boolean isPaused()
	{
		if(playbackState == PlaybackState.PAUSED)
			return true;

		return false;
	}

	public static void pause(boolean pause,Handler handler)
	{
		pauseWithRetry(pause, 2);
	}

	private static void pauseWithRetry(boolean pause,int triesLeft)
	{
		try
		{
			LoggerWrapper.getLogger(logClass).info("starting airplay pause action " + pause );
			double val = 0;
			if(!pause)
				val = 1;
			   
			HttpResponse response = AirPlayHttpClient.setRate(val);
			if(response.getStatusCode() == HttpURLConnection.HTTP_OK)
			{
				LoggerWrapper.getLogger(logClass).info("airplay pause success");
				if(val ==0)
					playbackState=PlaybackState.PAUSED;
				else
					playbackState=PlaybackState.PLAYING;
			}
			else
			{
				LoggerWrapper.getLogger(logClass).info("airplay pause failed resp "+response.getProtocol() + " & respcode "+response.getStatusCode());
				int errorAction = handleErrorCode(response.getStatusCode());
				// Any failure except handleErrorCode giving up (result 0) is retried after 400 ms.
				// Example with constant 500 replies: tries run with triesLeft 2, 1 and 0, then
				// stop. The sleep blocks the calling thread.
				if ((triesLeft > 0) && (errorAction != 0))
				{
					LoggerWrapper.getLogger(logClass).info("Retrying pause/resume  400ms " + triesLeft + " tries left");
					SystemClock.sleep(400);
					pauseWithRetry(pause, triesLeft - 1);
				}
				else
					LoggerWrapper.getLogger(logClass).info("finish retries.");
			}
		} 
		catch (Exception ex) 
     	{
     		LoggerWrapper.getLogger(logClass).error("AirplayController pause excep " + ex.getMessage());
     	}
	}


	private static int handleErrorCode(int rc){
		//		return 0 we will not retry
		// 		return 1  retry if needed.
		// 		return 2 ignore.
		if (rc == HttpURLConnection.HTTP_UNAUTHORIZED && ((password == null) || (authAttempts >= 3)))
		{
			LoggerWrapper.getLogger(logClass).error("Asking for AirPlay password");
			authAttempts = 0;
			return 0;
		}
		if (rc == HttpURLConnection.HTTP_UNAUTHORIZED && (authAttempts < 3))
		{
			// parseResponse has already stored realm and nonce from this 401's WWW-Authenticate
			// header, so the retried request is signed with the new nonce; closing puts it on a
			// fresh connection.
			AirPlayHttpClient.closeSocket();
			authAttempts++;
			return 1;
		}

		return 2;
	}
}
