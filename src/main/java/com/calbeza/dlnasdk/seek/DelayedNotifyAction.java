package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.fourthline.cling.c.d.o;

@SuppressWarnings("unchecked")
public class DelayedNotifyAction extends org.fourthline.cling.f.a.a.f {

    Handler handler = null;

    public DelayedNotifyAction(Handler h, o service, String variableName, String value) {
        super(service, variableName, value);
        this.handler = h;
    }


    @Override
    public void a(org.fourthline.cling.c.a.e invocation, org.fourthline.cling.c.c.j operation, String defaultMsg) {

    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation) {
        super.a(invocation);
        try {
            Thread.sleep(1200);
            if(handler != null) handler.sendEmptyMessage(2);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
