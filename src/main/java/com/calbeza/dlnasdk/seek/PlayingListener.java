package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.fourthline.cling.c.a.e;
import org.fourthline.cling.c.c.j;
import org.fourthline.cling.c.d.o;

/**
 * After super.a, posts what 11. MediaController2 marks the state as PLAYING, and the first such
 * message starts its 800 ms refresh loop.
 */
public class PlayingListener extends org.fourthline.cling.f.a.a.d {
    Handler handler = null;
    public PlayingListener(Handler handler, o avTransportService, String playSpeed) {
        super(avTransportService, playSpeed);
        this.handler = handler;
    }    
    @Override
    public void a(e arg0, j arg1, String arg2) {
    }
    @Override
    public void a(e arg0) {
        super.a(arg0);
        if(handler != null)
          handler.sendEmptyMessage(11);
    }

}
