/*
 * Carries out one media load for MediaController2. For AirPlay, run plays the item and then posts
 * code 11 to the controller. For other types, run queries the renderer's current transport actions
 * through subscribe, passing this object's handler. The 20 and 21 replies then either load the
 * item at once or stop the renderer and reload a second later. The handler is built with the
 * object, so replies run on the constructing thread's looper, not on this thread.
 */
package com.calbeza.dlnasdk.seek;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calbeza.airplay.AirPlayController;
import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.Renderer;

public class MediaSetupThread extends Thread {
    private MediaItem mediaItem = null;
    private MediaController2 owner = null;
    private boolean cancelled = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 21:
                    // Code 21 means the transport-action query failed; the item is loaded anyway.
                    if(!cancelled){
                        owner.loadUri(mediaItem.getUri(), mediaItem.getMetadata());
                    }
                    break;
                case 20:
                    if(!cancelled){
                        int playing = msg.arg1;
                        // arg1 is 1 when the renderer offers Play; otherwise it is stopped first
                        // and the load is retried through the controller's code 1 after a second.
                        if(playing == 1){
                            owner.loadUri(mediaItem.getUri(), mediaItem.getMetadata());
                        }else {
                            owner.stop();
                            // load the item again a second after stopping
                            Message msg1 = new Message();
                            msg1.what = 1;
                            Bundle data = new Bundle();
                            data.putString("url", mediaItem.getUri());
                            data.putString("metadata", mediaItem.getMetadata());
                            msg1.setData(data);
                            owner.getHandler().sendMessageDelayed(msg1, 1000);
                        }
                    }
                    break;
            }
        }
    };

    Renderer.RendererType rendererType;

    public MediaSetupThread(MediaItem mediaItem, MediaController2 controller, Renderer.RendererType rendererType){
        this.mediaItem = mediaItem; this.owner = controller; this.rendererType = rendererType;
    }
    @Override
    public void run(){
      if(rendererType == Renderer.RendererType.AIRPLAY){
        AirPlayController.playMedia(mediaItem);
        // Code 11 is posted only after playMedia returns.
        owner.getHandler().sendEmptyMessage(11);
      }else{
        // For DLNA, run only sends the query; all later steps happen in this object's handler.
        if(owner != null)
          owner.subscribe(handler);
      }
    }
    public void cancel(){ cancelled = true;}
}
