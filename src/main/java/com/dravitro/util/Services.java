/*
 * Static helpers that build, configure and start three web service calls, each reporting its
 * result to the Handler passed in.
 */
package com.dravitro.util;

import android.content.Context;
import android.os.Handler;

import com.dravitro.webservices.CheckoutCompleteService;
import com.dravitro.webservices.PrintReceiptService;
import com.velvatra.mcommerce.webcallers.FinalCall;

public class Services {

    public static void callApproveService(Context activity, Handler handler, int requestTag) {
        CheckoutCompleteService checkoutCompleteService = new CheckoutCompleteService(activity, handler);
        checkoutCompleteService.setParams(requestTag, ",approve");
        checkoutCompleteService.execute();
    }

    public static void clearSession(Context context, Handler handler) {
        FinalCall finalCall = new FinalCall(context, handler);
        // The timeout is set before execute, and the handler goes both to the constructor and to
        // execute.
        finalCall.setTimeout(60_000);
        finalCall.execute(null, handler);
    }


    public static void printReceiptService(Context context, Handler handler, String receiptOption, String printDetail) {
        PrintReceiptService printReceiptService = new PrintReceiptService(context, handler);
        // The connect timeout of 180_000 is three times the clear-session timeout and is set
        // before the params and execute.
        printReceiptService.setConnectTimeOut(180_000);
        printReceiptService.setParams(receiptOption, printDetail);
        printReceiptService.execute();
    }
}
