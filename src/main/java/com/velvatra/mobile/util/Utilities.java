package com.velvatra.mobile.util;

import android.os.Handler;
import android.os.Message;

import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.vo.BaseResponse;

public class Utilities {

    private Utilities() {

    }

    /**
     * Used to send a response back to the requestor in the case where a library call was made out of sequence.
     * @param handler Handler
     * @param response Response object
     */
    public static void sendLibraryCallOutOfSequenceResponse(final Handler handler, final BaseResponse response) {

        // The message is the constant's name, "LIBRARY_CALL_INVALID_SEQUENCE", not its msg() text.
        response.setSuccess(false);
        response.setResponseStatus(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE);
        response.setMessage(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE.name());

        sendCallbackMessage(handler, response);
    }

    /**
     * Used to send a response back to the requestor in the case where the library is not loaded.
     * @param handler Handler
     * @param response Response object
     */
    public static void sendLibraryNotInitializedResponse(final Handler handler, final BaseResponse response) {

        response.setSuccess(false);
        response.setResponseStatus(ResponseStatus.LIBRARY_NOT_LOADED);
        response.setMessage(ResponseStatus.LIBRARY_NOT_LOADED.name());

        sendCallbackMessage(handler, response);
    }

    /**
     * Used to send a response back to the requestor with a specified response object.
     * @param handler Handler
     * @param responseObject Response object
     */
    public static void sendCallbackMessage(final Handler handler, final Object responseObject) {

        // A null handler drops the response silently. Otherwise delivery is asynchronous, on the
        // handler's thread.
        if (handler != null) {
            final Message msg = handler.obtainMessage();

            if (msg != null) {
                msg.obj = responseObject;
                handler.sendMessage(msg);
            }
        }
    }

}
