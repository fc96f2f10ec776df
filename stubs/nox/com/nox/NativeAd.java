package com.nox;

/** Stand-in type of the Nox SDK: the app only names it as a return or field type. */
public interface NativeAd {
}
