package org.adoto.xrg;

/** Stand-in for the xrg keep-alive SDK's app callback under its shortened name (see XrgManager). */
public interface c_2 {
    void a(boolean foreground);
}
