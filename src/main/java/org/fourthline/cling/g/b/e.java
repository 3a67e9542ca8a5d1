package org.fourthline.cling.g.b;

public interface e {

    /**
     * These overloads differ only in parameter type, so the argument's static type chooses the
     * call.
     */
    void a(org.fourthline.cling.c.c.c.a_2 request) throws org.fourthline.cling.c.i;

    void a(org.fourthline.cling.c.c.c.e response) throws org.fourthline.cling.c.i;
}
