package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.fourthline.cling.c.d.o;

@SuppressWarnings({"rawtypes","unchecked"})
public class NotifyAction extends org.fourthline.cling.f.a.a.g {

    Handler handler = null;

    public NotifyAction(Handler h, o service) {
        super(service);
        this.handler = h;
    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation, org.fourthline.cling.c.c.j operation, String defaultMsg) {

    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation) {
        super.a(invocation);
        if(handler != null) {
            handler.sendEmptyMessage(12);
        }
    }

}
