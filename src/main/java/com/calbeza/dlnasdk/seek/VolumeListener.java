package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.os.Message;

import org.fourthline.cling.c.a.e;
import org.fourthline.cling.c.c.j;
import org.fourthline.cling.c.d.o;

/**
 * Posts what 18 after 600 ms with the reported volume in arg1 and the constructor's direction (16
 * or 17) in arg2. MediaController2 then steps from that fetched volume.
 */
public class VolumeListener extends org.fourthline.cling.f.d.a.a_2 {
    private Handler handler = null;
    private int direction = -1;
    public VolumeListener(Handler handler, o renderingService, int direction) {
        super(renderingService);
        this.handler = handler; this.direction = direction;
    }
    @Override
    public void a(e arg0, int arg1) {
        if (handler != null){
            Message msg = new Message();
            msg.what = 18;
            msg.arg1 = arg1; msg.arg2 = direction;
            handler.sendMessageDelayed(msg, 600);
        }
    }
    @Override
    public void a(e arg0) {
        super.a(arg0);
    }
    @Override
    public void a(e arg0, j arg1, String arg2) {}
}
