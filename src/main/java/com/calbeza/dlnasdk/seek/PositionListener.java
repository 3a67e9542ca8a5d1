package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.os.Message;

import org.fourthline.cling.c.a.e;
import org.fourthline.cling.c.c.j;
import org.fourthline.cling.c.d.o;
import org.fourthline.cling.f.c.k;

/**
 * Posts what 14 at once with the k result in obj, which MediaController2 casts back to k. A null
 * result or null handler posts nothing, and the three-argument callback does nothing.
 */
public class PositionListener extends org.fourthline.cling.f.a.a.b_2{
    private Handler handler;
    public PositionListener(Handler handler, o avTransportService) { super(avTransportService); this.handler = handler;}
    @Override
    public void a(e arg0, j arg1, String arg2) {
    }
    @Override
    public void a(e arg0, k arg1) {
        if (handler != null){
            if(arg1 != null){
                Message message = new Message();
                message.what = 14;
                message.obj = arg1;
                handler.sendMessage(message);
            }
        }
    }
    @Override
    public void a(e arg0) {
        super.a(arg0);
    }
}
