package com.calbeza.dlnasdk.seek;

import android.os.Handler;

import org.fourthline.cling.c.d.o;

public class SubscriptionAction extends org.fourthline.cling.f.d.a.b_2 {

    private Handler handler = null;
    public SubscriptionAction(Handler h, o service, long requestedDurationSeconds) {
        super(service, requestedDurationSeconds);
        this.handler = h;
    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation, org.fourthline.cling.c.c.j operation, String defaultMsg) {

    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation) {
        super.a(invocation);
    }
}
