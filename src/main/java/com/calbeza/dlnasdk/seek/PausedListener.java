package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.fourthline.cling.c.a.e;
import org.fourthline.cling.c.c.j;
import org.fourthline.cling.c.d.o;

/**
 * After super.a runs, posts what 19 at once, and MediaController2 records PAUSED_PLAYBACK. The
 * three-argument callback does nothing.
 */
public class PausedListener extends org.fourthline.cling.f.a.a.c {
    private Handler handler = null;
    public PausedListener(Handler handler, o avTransportService) {
        super(avTransportService); this.handler = handler;
    }
    @Override
    public void a(e instance) {
        super.a(instance);
        if (handler != null)
            handler.sendEmptyMessage(19);
    }
    @Override
    public void a(e arg0, j arg1, String arg2) {
    }
}
