package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.os.Message;

import org.fourthline.cling.c.a.e;
import org.fourthline.cling.c.c.j;
import org.fourthline.cling.c.d.o;
import org.fourthline.cling.f.c.s;

/**
 * Replies reach the handler 200 ms later. The three-argument callback posts what 21. The array
 * callback posts what 20, with arg1 1 if the array holds s.Play and 0 otherwise; a null or empty
 * array counts as 0.
 */
public class PlayStateListener extends org.fourthline.cling.f.a.a.a_2 {
    private Handler handler = null;
    public PlayStateListener(Handler handler, o avTransportService) {
        super(avTransportService); this.handler = handler;
    }
    @Override
    public void a(e paramActionInvocation, j paramStateVariableValue, String paramString) {
        if(handler != null)
            handler.sendEmptyMessageDelayed(21, 200);
    }
    @Override
    public void a(e arg0) {
        super.a(arg0);
    }
    @Override
    public void a(e arg0, s[] arg1) {
        if(handler != null){
            boolean isPlay = false;
            if(arg1!= null && arg1.length > 0){
                for(s arg: arg1) {
                    if (arg == s.Play) {
                        isPlay = true;
                        break;
                    }
                }
            }
            Message message = new Message();
            message.arg1 = isPlay ? 1 : 0;
            message.what = 20;
            handler.sendMessageDelayed(message, 200);
        }
    }
}
