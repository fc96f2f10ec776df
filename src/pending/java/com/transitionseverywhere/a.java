package com.transitionseverywhere;

public class a extends k {
    public a() {
        // This setup runs in the constructor, so every instance starts with it.
        n();
    }

    private void n() {
        a(1);
        b(new d(2))
                .b(new b())
                .b(new d(1));
    }
}
