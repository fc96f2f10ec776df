package com.hzy.lib7z;

/** Stand-in for the 7z library's callback (see Z7Extractor). */
public interface IExtractCallback {
    void onError(int errorCode, String message);

    void onSucceed();
}
