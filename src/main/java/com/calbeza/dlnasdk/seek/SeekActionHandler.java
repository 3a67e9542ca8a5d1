package com.calbeza.dlnasdk.seek;

import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.c.d.o;
import org.fourthline.cling.f.c.p;

public class SeekActionHandler extends org.fourthline.cling.f.a.a.e {
    private Handler handler = null;

    public SeekActionHandler(Handler h, o service, p instanceId, String pos) {
        super(service, instanceId, pos);
        this.handler = h;
    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation, org.fourthline.cling.c.c.j operation, String defaultMsg) {
        Log.e("SeekAction", "seek action failed ");
    }

    @Override
    public void a(org.fourthline.cling.c.a.e invocation) {
        super.a(invocation);
        Log.d("SeekAction", "seek action success :  " + invocation);
    }
}
