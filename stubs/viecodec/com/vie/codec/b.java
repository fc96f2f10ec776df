package com.vie.codec;

/** STAND-IN (see {@link a}): the trim listener: f() cancelled, a(int) done, a(double) progress 0..1, a(Throwable) failed. */
public interface b {
    void f();

    void a(int code);

    void a(double progress);

    void a(Throwable exception);
}
