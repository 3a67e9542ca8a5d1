/*
 * Controls playback on the selected renderer. loadMedia turns the item URI into an address the
 * renderer can fetch and starts setup, directly for Chromecast and through a MediaSetupThread
 * otherwise; for DLNA that thread ends by calling loadUri or posting code 1. UPnP callbacks, the
 * setup thread and the Chromecast and AirPlay controllers all report to the one handler, which
 * updates playbackState, positionInfo and volume, so these fields change only on the handler's
 * thread. Completion is found by polling position every 800 ms once playback first starts.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbeza.airplay.AirPlayController;
import com.calbeza.chromecast.ChromecastController;
import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.NetworkHelper;
import com.calbeza.dlnasdk.Renderer;
import com.calbeza.dlnasdk.Renderer.RendererType;
import com.calbeza.dlnasdk.proxy.ProxyServer;

import java.net.URLEncoder;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.TransportState;

/**
 * Drives one selected renderer. DLNA commands are queued through upnpService.getControlPoint().execute(...) as
 * callbacks that post back to handler. Chromecast and AirPlay use their own controllers. Codes: 1
 * reload, 2 restart, 7 refresh tick, 11 playing, 14 position, 15 completion, 18 volume, 19 paused.
 */
public class MediaController2 {

    /**
     * Null means no renderer; every command checks it first.
     */
    private Renderer renderer = null;
    private MediaItem mediaItem = null;
    /**
     * Only assigned once more, to false on the first code 11, so one 800 ms loop starts and then
     * keeps rescheduling itself for the controller's lifetime; later 11s start no second loop.
     */
    private boolean startPending = true;
    private TransportState playbackState = TransportState.NO_MEDIA_PRESENT;
    /**
     * -1 means unknown: the next volume step asks the renderer for its volume before changing it.
     */
    private int volume = -1;

  public void setCompletionCallback(CompletionCallback completionCallback) {
    this.completionCallback = completionCallback;
  }

  private CompletionCallback completionCallback = null;

  public interface CompletionCallback{
      void onPlaybackCompleted(String guid);
  }

    /**
     * A Handler built without a Looper uses the constructing thread's looper, so the controller
     * must be created on a thread that has one, and every case runs there.
     */
    private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg){
      switch (msg.what){
        // Posted by MediaSetupThread a second after stopping the renderer; a failed load is
        // silently ignored.
        case 1:
          try {
            Bundle data = msg.getData();
            String url = data.getString("url");
            String metadata = data.getString("metadata");
            loadUri(url, metadata);
          }
          catch (Exception e){

          }
          break;
        case 2:
          // Clearing positionInfo makes getPosition and getDuration return 0 until the next poll
          // arrives.
          positionInfo = null;
          play("1");
          break;
        case 11:
          playbackState = TransportState.PLAYING;
          if(startPending){
            startPending = false; //!!!! before sending refresh request.
            // The first poll comes 800 ms after the first successful play.
            handler.sendEmptyMessageDelayed(7, 800);
          }
          break;
        case 19:
          playbackState = TransportState.PAUSED_PLAYBACK;
          break;
        case 7:{
          // Each tick sends a query; the next tick is scheduled as soon as it is sent, not when
          // the reply arrives.
          refreshState();
          if(!startPending)
            handler.sendEmptyMessageDelayed(7, 800);
          }
          break;
        case 20:
          try{
            int playing = msg.arg1;
            break;
          } catch(Exception e){
            e.printStackTrace();
          }
          break;
        case 14:
          try {
              positionInfo = (PositionInfo) msg.obj;

              // a known duration with about one second left while playing counts as finished
              if(positionInfo.getTrackDurationSeconds() > 0 &&
                  positionInfo.getTrackRemainingSeconds() > 0 &&
                  positionInfo.getTrackRemainingSeconds() < 2 &&
              playbackState == TransportState.PLAYING){
                // Example: duration 300 and remaining 1 while PLAYING marks STOPPED and posts 15
                // two seconds later. Leaving PLAYING at once keeps the next 800 ms poll from
                // scheduling a second 15. A reported remaining time of exactly 0 does not trigger
                // this.
                playbackState = TransportState.STOPPED;
                handler.sendEmptyMessageDelayed(15, 2000);
            }
          }catch(Exception e){
              e.printStackTrace();
          }
          break;
        case 15:
          if(completionCallback != null) {
            Log.d("MediaController", "on Mediaplayback completedd .. :) ");
            // The guid passed is always the empty string.
            completionCallback.onPlaybackCompleted("");
          }
          break;
        // Clamps arg1 to 0..100 and stores it. Direction 16 or 17 then sends one step of up to 2,
        // kept within 0..100, and stores what is sent, e.g. arg1 40 with 17 gives setVolume(38).
        case 18:
          try {
            int vol = msg.arg1;
            if(vol < 0) vol = 0;
            if(vol > 100) vol = 100;
            volume = vol;
            // The step here is fixed at 2 and does not use stepSize.
            if(msg.arg2 == 16){
              setVolume(volume = Math.min(100, vol + 2));
            }
            else if(msg.arg2 == 17){
              setVolume(volume = Math.max(0, vol - 2));
            }
          }
          catch(Exception e){
            e.printStackTrace();
          }
          break;
      }
    }
  };

    private TransportState transportState = null;
    private MediaInfo mediaInfo = null;
    private PlayMode seekAction = null;
    /**
     * Last position report; written by code 14, cleared by code 2, and read by getPosition and
     * getDuration.
     */
    private PositionInfo positionInfo = null;
    private AndroidUpnpService upnpService;
    /**
     * The most recent setup, cancelled when a new load starts so its pending replies do not load
     * the older item.
     */
    private MediaSetupThread mediaSetupThread = null;

    public MediaController2(AndroidUpnpService upnpService){ this.upnpService = upnpService;}

    public void loadUri(String url, String metadata){
        if(renderer != null){
            // There is no renderer-type check here; the callers are the DLNA setup path and code
            // 1.
            upnpService.getControlPoint().execute(new DelayedNotifyAction(handler, renderer.getAvTransportService(), url, metadata));
        }
    }

    public void play(String speed){
      if(renderer != null) {
        // A null speed falls back to normal speed "1".
        if (speed == null) speed = "1";
        upnpService.getControlPoint().execute(new PlayingListener(handler, renderer.getAvTransportService(), speed));
      }
    }

    public void stop(){
        if(renderer != null){
            // Stop does not change playbackState; AirPlay work runs on a new thread each time, off
            // the caller's thread.
            if(renderer.getType() == RendererType.DLNA) {
                upnpService.getControlPoint().execute(new NotifyAction(handler, renderer.getAvTransportService()));
            }else if(renderer.getType() == RendererType.CHROMECAST){
                ChromecastController.stop();
            }
            else if(renderer.getType() == RendererType.AIRPLAY){
              new Thread(){

                public void run() {
                  super.run();
                  AirPlayController.stopPlayback();
                }
              }.start();
            }
        }
    }
    public void pause(){
        if(renderer != null) {
          if (renderer.getType() == RendererType.DLNA) {
            // DLNA success reaches code 19 through PausedListener; Chromecast and AirPlay are
            // given the handler to report on their own.
            upnpService.getControlPoint().execute(new PausedListener(handler, renderer.getAvTransportService()));
          }else if(renderer.getType() == RendererType.CHROMECAST){
              ChromecastController.togglePause(true, handler);
          }
          else if(renderer.getType() == RendererType.AIRPLAY){
            new Thread(){
              public void run() {

              AirPlayController.pause(true, handler);
            }
          }.start();
          }

        }
    }
    public void seekTo(final long position){
        if(renderer != null){
          if(renderer.getType() == RendererType.DLNA) {
            // formatTime reads position as seconds for DLNA REL_TIME; Chromecast receives the same
            // number, and AirPlay receives it cast to int.
            upnpService.getControlPoint().execute(new SeekActionHandler(handler, renderer.getAvTransportService(), SeekMode.REL_TIME, formatTime(position)));
          }else if(renderer.getType() == RendererType.CHROMECAST){
            ChromecastController.seek(position);
          }
          else if(renderer.getType() == RendererType.AIRPLAY){
            new Thread(){
              public void run() {
                super.run();
                AirPlayController.seekTo((int) position);
              }
            }.start();

          }

      }
    }

    /**
     * Does not reset mediaItem or playbackState; the volume is asked of the new renderer at the
     * first step. With null, every command becomes a no-op.
     */
    public void setRenderer(Renderer value) {
      this.renderer = value;
      volume = -1;

      if(value != null && value.getType() == RendererType.CHROMECAST){
          ChromecastController.selectDevice(value.uuid);
      }
      else if(value != null && value.getType() == RendererType.AIRPLAY){
        AirPlayController.selectDevice(value.uuid);
      }
    }

    /**
     * DLNA position replies come back as code 14; Chromecast and AirPlay report to the handler
     * through their own controllers.
     */
    private void refreshState(){
        if(renderer != null) {
          if(renderer.getType() == RendererType.DLNA) {
            upnpService.getControlPoint().execute(new PositionListener(handler, renderer.getAvTransportService()));
          }else if(renderer.getType() == RendererType.CHROMECAST){
            ChromecastController.reportStatus(handler);
          }else if(renderer.getType() == RendererType.AIRPLAY){
            new Thread(){
              public void run() {
                super.run();
                AirPlayController.updatePlaybackState(handler);
              }
            }.start();
          }
        }
    }

    /**
     * If the URI matches the current item, playback resumes instead of reloading: for DLNA only
     * when paused, for Chromecast and AirPlay when they report paused. Otherwise local paths and
     * content URIs are served from this device's HTTP port, URLs already on that port are sent as
     * they are, and other URLs have redirects resolved and go through ProxyServer.
     */
    public void loadMedia(MediaItem mediaItem){
        // A null item is ignored and the current state is kept.
        if(mediaItem == null) return;
        try {
            if (this.mediaItem != null) {
                String currentId = this.mediaItem.getUri();
                if (currentId != null && currentId.equals(mediaItem.getUri())) {
                    if (renderer != null) {
                        if (renderer.getType() == RendererType.DLNA) {
                          // For DLNA the same URI in any state other than PAUSED_PLAYBACK is
                          // loaded again from the start.
                          if (playbackState == TransportState.PAUSED_PLAYBACK) {
                              play("1");
                              return;
                          }
                        } else if (renderer.getType() == RendererType.CHROMECAST) {
                            if (ChromecastController.isPaused()) {
                                ChromecastController.togglePause(false, null);
                                // Chromecast resumes with no handler, so code 11 is posted here;
                                // AirPlay resume posts nothing, so playbackState keeps its
                                // previous value.
                                handler.sendEmptyMessage(11);
                                return;
                            }
                        }
                        else if(renderer.getType() == RendererType.AIRPLAY){
                          if(AirPlayController.isPaused()){
                            AirPlayController.pause(false, null);
                            return;
                          }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        // Stored before conversion, so local paths and content URIs keep their original form for
        // the same-URI check on the next call.
        this.mediaItem = mediaItem;
        String url = mediaItem.getUri();
        if(url.startsWith("/")){
            url = String.format("http://%1$s:" + DLNAController.httpPort + "%2$s", NetworkHelper.getLocalIpAddress(),
                    URLEncoder.encode(url).replaceAll("%2F", "/"));
        }
        else if(url.startsWith("content://")){
          url = String.format(
                  "http://%1$s:" + DLNAController.httpPort + "%2$s",
                  NetworkHelper.getLocalIpAddress(), "/" + URLEncoder.encode(url).replaceAll("%2F", "/"));
        }
        else if(!url.startsWith(String.format("http://%1$s:" + DLNAController.httpPort + "/", NetworkHelper.getLocalIpAddress()))){
          String remoteUrl = mediaItem.getUri();
          try {
            remoteUrl = NetworkHelper.followRedirects(remoteUrl);
          } catch (Exception e) {
            e.printStackTrace();
          }

          ProxyServer.ProxyItem item = new ProxyServer.ProxyItem();
          item.title = remoteUrl;
          // https addresses mark the item transferred and plain http does not; what the flag does
          // is up to ProxyServer.
          if(remoteUrl.startsWith("https://"))
            item.transferred = true;
          else
            item.transferred = false;
          item.url = remoteUrl;
          item.mediaType = mediaItem.getMediaType();
          String key = ProxyServer.registerProxyItem(item);
          url = String.format("http://%1$s:" + DLNAController.httpPort + "/%2$s", NetworkHelper.getLocalIpAddress(), key);
          // This rewrites the caller's object too, so both hold the proxy URL; a later call
          // carrying the original remote address will not match it and reloads.
          mediaItem.setUri(url);
        }
        // The copy carries the converted URL to the renderer while this.mediaItem keeps its stored
        // URI.
        MediaItem setupItem = new MediaItem(mediaItem);
        setupItem.setUri(url);
        // TRANSITIONING blocks both the DLNA resume check and the completion check until code 11
        // sets PLAYING.
        playbackState = TransportState.TRANSITIONING;
        if(mediaSetupThread != null)
            mediaSetupThread.cancel();
        if(renderer != null) {
          if (renderer.getType() == RendererType.CHROMECAST) {
            ChromecastController.connectAndLoad(setupItem);
            // Code 11 is posted without waiting for the load result, which starts polling on the
            // first load.
            handler.sendEmptyMessage(11);
          } else {
            // DLNA and AirPlay are set up on a new thread; with no renderer nothing loads and the
            // state stays TRANSITIONING.
            mediaSetupThread = new MediaSetupThread(setupItem, this, renderer.getType());
            mediaSetupThread.start();
          }
        }
    }

    public long getPosition(){
        long position = 0;
        try {
            if (positionInfo != null)
                position = positionInfo.getTrackElapsedSeconds() * 1000L;
        }catch(Exception e){
            e.printStackTrace();
        }
        return position;
    }

    public long getDuration(){
        long duration = 0;
        try {
            if (positionInfo != null)
                duration = positionInfo.getTrackDurationSeconds() * 1000L;
        }catch(Exception e){
            e.printStackTrace();
        }
        return duration;
    }

    public String formatTime(long position){
        // Seconds become HH:MM:SS: 3725 gives 01:02:05. Hours are not wrapped at 24, so 90000
        // gives 25:00:00.
        String sHour = String.format("%02d", position / 3600);
        position = position % 3600;
        String sMinute = String.format("%02d", position / 60);
        String sSecond = String.format("%02d", position % 60);
        return (sHour + ":" + sMinute + ":" + sSecond);
    }

  private long lastStepTime = 0;
  private long lastCallTime = 0;

  /**
   * Step size for increaseVolume and decreaseVolume; it doubles while calls keep arriving and
   * drops back to 2 after a quiet second.
   */
  private int stepSize = 2;


    public void increaseVolume() {
      long timeStamp = System.currentTimeMillis();

      // At most one step per second; calls inside that second are dropped but still update
      // lastCallTime. Holding a button that calls every 300 ms gives steps of 2 at 0 ms, 4 at 1200
      // ms and 8 at 2400 ms.
      if(timeStamp - lastStepTime >= 1000) {
        lastStepTime = timeStamp;
        if(timeStamp - lastCallTime < 1000)
          stepSize = stepSize + stepSize;
        else
          stepSize = 2;

        if(this.volume < 0){
          // With the volume unknown, this step only starts the query; case 18 then applies it.
          requestVolumeStep(16);
        }
        else {
          this.volume += stepSize;
          if (volume > 100)
            volume = 100;
          setVolume(volume);
        }
      }

      lastCallTime = timeStamp;
    }
    /**
     * Mirrors increaseVolume with a floor of 0; both share the timing fields, so alternating up
     * and down presses inside a second also double the step.
     */
    public void decreaseVolume() {
      long timeStamp = System.currentTimeMillis();
      if(timeStamp - lastStepTime >= 1000) {
        lastStepTime = timeStamp;
        if(timeStamp - lastCallTime < 1000)
          stepSize = stepSize + stepSize;
        else
          stepSize = 2;

        if (this.volume < 0) {
          requestVolumeStep(17);
        } else {
          this.volume -= stepSize;
          if (volume < 0)
            volume = 0;
          setVolume(volume);
        }
      }
      lastCallTime = timeStamp;
    }
    public void setVolume(long volume) {
      // DLNA receives the 0..100 value through the RenderingControl service; Chromecast gets it
      // scaled to 0..1, so 38 becomes 0.38; AirPlay receives nothing.
      if(renderer != null) {
        if (renderer.getType() == RendererType.DLNA)
          upnpService.getControlPoint().execute(new SubscriptionAction(handler, renderer.getRenderingControlService(), volume));
        else if (renderer.getType() == RendererType.CHROMECAST) {
          ChromecastController.setVolume(volume / 100f);
        }
      }
    }

    /**
     * DLNA fetches the current volume through VolumeListener. Chromecast posts what 18 directly
     * with ChromecastController's 0..100 volume, truncating: 55.9 gives 55. Either way case 18
     * applies the step.
     */
    private void requestVolumeStep(int direction){
      if(renderer != null) {
        if (renderer.getType() == RendererType.DLNA)
          upnpService.getControlPoint().execute(new VolumeListener(handler, renderer.getRenderingControlService(), direction));
        else if(renderer.getType() == RendererType.CHROMECAST){
          try {
            Message msgVolume = new Message();
            msgVolume.what = 18;
            msgVolume.arg1 = (int) ChromecastController.getVolume();
            msgVolume.arg2 = direction;
            handler.sendMessage(msgVolume);
          }catch(Exception e){
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * Takes the caller's handler rather than this controller's, so PlayStateListener's 20 and 21
     * replies go to MediaSetupThread.
     */
    public void subscribe(Handler handler){
        if(renderer != null) {
            upnpService.getControlPoint().execute(new PlayStateListener(handler, renderer.getAvTransportService()));
        }
    }

    /**
     * MediaSetupThread posts codes 1 and 11 here.
     */
    public Handler getHandler(){
        return handler;
    }
}
