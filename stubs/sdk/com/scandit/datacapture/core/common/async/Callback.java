// Stand-in for the barcode-scanning SDK's asynchronous result callback (camera state switches).
package com.scandit.datacapture.core.common.async;

public interface Callback<T> {
    void run(T result);
}
