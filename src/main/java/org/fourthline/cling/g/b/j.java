package org.fourthline.cling.g.b;

public interface j {

    /**
     * a and b each come in pairs, one taking b_2 and one taking c; the argument's static type
     * picks the overload.
     */
    void a(org.fourthline.cling.c.c.a.b_2 subscription, org.fourthline.cling.c.a.e eventType) throws org.fourthline.cling.c.i;

    void a(org.fourthline.cling.c.c.a.c subscription, org.fourthline.cling.c.a.e eventType) throws org.fourthline.cling.c.i;

    void b(org.fourthline.cling.c.c.a.b_2 subscription, org.fourthline.cling.c.a.e eventType) throws org.fourthline.cling.c.i;

    void b(org.fourthline.cling.c.c.a.c subscription, org.fourthline.cling.c.a.e eventType) throws org.fourthline.cling.c.i;
}
