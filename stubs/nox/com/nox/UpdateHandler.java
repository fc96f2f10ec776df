package com.nox;

/** Stand-in type of the Nox SDK: the update provider's stream handler, a kind of StreamAd. */
public interface UpdateHandler extends StreamAd {
}
