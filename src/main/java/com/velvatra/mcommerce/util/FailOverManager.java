/*
 * Decides, after a web call comes back with a server error or timeout, whether to retry the call,
 * switch to the failover server or hand the response straight back to the caller. Callers pass
 * each response to failOverCheck and act on the two booleans in the returned Bundle. Once the
 * retry limit for a request family is reached, performFailOver stores the original response and
 * callback in static fields and starts a secondary health check. The results of that check and of
 * the failover request come back through handleMessage. There the code logs in again, re-runs
 * check out or reports a failover status to the original client callback, then clears the
 * in-progress flag and the attempt counters kept here, in StartTripAgent and in
 * TripStatusExecutor.
 */
package com.velvatra.mcommerce.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velvatra.mcommerce.enums.CheckOutStatus;
import com.velvatra.mcommerce.internalvos.CheckOutProcessResponse;
import com.velvatra.mcommerce.internalvos.FailOverResponse;
import com.velvatra.mcommerce.internalvos.LoginResponse;
import com.velvatra.mcommerce.internalvos.ServerStatusRequest;
import com.velvatra.mcommerce.internalvos.ServerStatusResponse;
import com.velvatra.mcommerce.internalvos.StartTripProcessResponse;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.internalvos.TripStatusResponse;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.velvatra.mcommerce.vo.GetShoppingCartResponse;
import com.velvatra.mcommerce.vo.RemoveItemResponse;
import com.velvatra.mcommerce.vo.RetainShoppingCartResponse;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mcommerce.webcallers.CheckOutAgent;
import com.velvatra.mcommerce.webcallers.FailOverAgent;
import com.velvatra.mcommerce.webcallers.LoginAgent;
import com.velvatra.mcommerce.webcallers.ServerStatusAgent;
import com.velvatra.mcommerce.webcallers.StartTripAgent;
import com.velvatra.mcommerce.webcallers.TripStatusAgent;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.vo.BaseResponse;

/**
 * Implements Handler.Callback so that the agents given `new Handler(this)` deliver their results
 * to handleMessage.
 */
public class FailOverManager implements Handler.Callback
{
    private static FailOverManager     instance;
    /**
     * The response that started the current failover. Its payload type selects the later branches
     * in handleMessage and sendCallBackMessage, and its client callback receives the final result;
     * it is set only by performFailOver.
     */
    private static InternalBaseResponse response;
    /**
     * Handler passed to performFailOver, reused for the LoginAgent or CheckOutAgent call that
     * follows a successful health check or failover.
     */
    private static Handler             callback;
    /**
     * True from performFailOver until handleMessage finishes. While it is set, failOverCheck
     * answers further server errors with FAILOVER_IN_PROGRESS instead of starting another
     * failover.
     */
    private static boolean             isPerformingFailOver = false;
    /**
     * Limit compared against all three counters: this class's own, StartTripAgent's and
     * TripStatusExecutor's.
     */
    public static final int            FAIL_OVER_RETRY_COUNT = 3;
    /**
     * Counts failed cart calls (add item, remove item, get cart). It is reset to 0 when a failover
     * ends, and when HA is available and failOverCheck sees a response outside the retry branches.
     */
    private static int                 FAIL_OVER_ATTEMPT_COUNT = 0;
    /**
     * Bundle key in failOverCheck's result. It is true only when cart calls have used up their
     * retries and the caller is to start failover.
     */
    public static final String         PERFORM_FAILOVER       = "performfailover";
    /**
     * Bundle key in failOverCheck's result. True means the caller passes the response on now;
     * false means a retry or failover is under way or requested.
     */
    public static final String         RETURN_CALLBACK        = "returncallback";
    
    /**
     * Creates the instance eagerly; getInstance still builds a new one after shutDown has cleared
     * it.
     */
    static
    {
        instance = new FailOverManager();
    }
    
    private FailOverManager()
    {
    }
    
    public static FailOverManager getInstance()
    {
        if (instance == null)
        {
            instance = new FailOverManager();
        }
        return instance;
    }
    
    /**
     * Drops only the instance reference. The static response, callback, in-progress flag and
     * counters keep their values.
     */
    public void shutDown()
    {
        instance = null;
    }
    
    /**
     * Handles replies from the ServerStatusAgent started by performFailOver and from the
     * FailOverAgent started here. An InternalBaseResponse wraps the health check result, and a
     * FailOverResponse is the result of the failover request itself.
     */
    @Override
    public boolean handleMessage( Message msg )
    {
        if (msg.obj != null)
        {
            if (msg.obj instanceof InternalBaseResponse)
            {
                InternalBaseResponse resp = (InternalBaseResponse) msg.obj;
                
                // A server error or timeout on the health check or failover call ends the attempt.
                // The client gets a failure shaped by sendCallBackMessage(resp), and every counter
                // is reset so the next failure starts counting from zero.
                if (resp.getResponseStatus() == ResponseStatus.SERVER_ERROR
                        || resp.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) // failover failed
                {
                    sendCallBackMessage(resp);
                    isPerformingFailOver = false;
                    StartTripAgent.setStartTripFailoverAttemptCount(0);
                    TripStatusExecutor.setTripStatusAttemptCount(0);
                    FAIL_OVER_ATTEMPT_COUNT = 0;
                    return false;
                }
                else if (resp.getResponse() instanceof ServerStatusResponse) // Server Status response
                {
                    ServerStatusResponse response = (ServerStatusResponse) resp.getResponse();
                    
                    if (response.isSuccess()) // server status successful
                    {
                        // Requests from before the main menu (status, login, settings, start trip,
                        // retain cart) need no data failover. The code switches the server address
                        // and logs in again, with the original client callback, through the stored
                        // handler.
                        if (FailOverManager.response.getResponse() instanceof ServerStatusResponse || FailOverManager.response.getResponse() instanceof LoginResponse
                                || FailOverManager.response.getResponse() instanceof SettingsResponse
                                || FailOverManager.response.getResponse() instanceof StartTripProcessResponse
                                || FailOverManager.response.getResponse() instanceof RetainShoppingCartResponse) // check if original source was before main menu
                        {
                            FAIL_OVER_ATTEMPT_COUNT = 0;
                            LibrarySettings.getInstance().changeFailOverServerAddress();
                            new LoginAgent(callback).execute(null, FailOverManager.response.getClientCallback());
                            isPerformingFailOver = false;
                            return true;
                        }
                        else // perform failover
                        {
                            // For any other request, a healthy secondary leads to the failover
                            // request itself. isPerformingFailOver stays true until the
                            // FailOverResponse reaches this method.
                            new FailOverAgent(new Handler(this)).execute(null, null);
                            return true;
                        }
                    }
                    else // send existing failure message to caller of existing response
                    {
                        // The health check reported no success, so the client receives the failure
                        // in the form sendCallBackMessage builds for its request family, and all
                        // counters are reset.
                        sendCallBackMessage(resp);
                        isPerformingFailOver = false;
                        StartTripAgent.setStartTripFailoverAttemptCount(0);
                        TripStatusExecutor.setTripStatusAttemptCount(0);
                        FAIL_OVER_ATTEMPT_COUNT = 0;
                    }
                }
            }
            
            // The failover result arrives as a FailOverResponse directly in msg.obj, not wrapped
            // in an InternalBaseResponse.
            if (msg.obj instanceof FailOverResponse) // Failover Response
            {
                FailOverResponse response = (FailOverResponse) msg.obj;
                
                if (response.isSuccess()) // Failover successful
                {
                    // change server address
                    LibrarySettings.getInstance().changeFailOverServerAddress();
                    
                    // Check out and trip status requests are re-run against the new server address
                    // through CheckOutAgent. Every other request gets its own original response
                    // back, marked FAILOVER_SUCCESS.
                    if (FailOverManager.response.getResponse() instanceof CheckOutProcessResponse || FailOverManager.response.getResponse() instanceof TripStatusResponse) // check if existing request is check out or trip status
                    {
                        new CheckOutAgent(callback).execute(null, FailOverManager.response.getClientCallback());
                    }
                    else // report failover success to caller of existing request
                    {
                        ((BaseResponse) FailOverManager.response.getResponse()).setResponseStatus(ResponseStatus.FAILOVER_SUCCESS);
                        sendCallBackMessage(FailOverManager.response.getClientCallback(), FailOverManager.response.getResponse());
                    }
                }
                else // report failover failure to caller of existing request
                {
                    ((BaseResponse) FailOverManager.response.getResponse()).setResponseStatus(ResponseStatus.FAILOVER_FAILURE);
                    sendCallBackMessage(FailOverManager.response.getClientCallback(), FailOverManager.response.getResponse());
                }
                
                // Reached after either outcome, even while a CheckOutAgent call is still running.
                // Unlike the error branches above, it leaves the StartTripAgent and
                // TripStatusExecutor counters unchanged.
                FAIL_OVER_ATTEMPT_COUNT = 0;
                isPerformingFailOver = false;
            }
        }
        return false;
    }
    
    /**
     * Sets the in-progress flag before the asynchronous call, so failOverCheck calls made during
     * the health check already see it. The response and callback stored here are what
     * handleMessage later uses to reply.
     */
    public void performFailOver( InternalBaseResponse response, Handler callback )
    {
        isPerformingFailOver = true;
        FailOverManager.response = response;
        FailOverManager.callback = callback;
        ServerStatusRequest request = new ServerStatusRequest();
        request.setSecondaryHealthCheck( true );
        request.setStandaloneMode(false);
        new ServerStatusAgent(new Handler(this)).execute(request, null);
    }
    /**
     * Sorts a response by status and payload type into one of three outcomes. It returns the
     * response to the caller, retries the call, or fails over, the last either requested of the
     * caller through PERFORM_FAILOVER or started here through performFailOver.
     */
    public Bundle failOverCheck( InternalBaseResponse response, Handler callback )
    {
        Bundle bundle = new Bundle();
        
        // Without HA every response gets the default result (no failover, return callback) and no
        // counter changes.
        if (LibrarySettings.getInstance().isHAAvailable()) // check if HA is available
        {
            if (response.getResponseStatus() == ResponseStatus.SERVER_ERROR
                    || response.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) // check if error returned was server error or timeout
            {
                // While a failover is running, the response is marked FAILOVER_IN_PROGRESS and the
                // caller returns it at once.
                if (isPerformingFailOver == true) // check if currently attempting failover
                {
                    ((BaseResponse) response.getResponse()).setResponseStatus(ResponseStatus.FAILOVER_IN_PROGRESS);
                    bundle.putBoolean(PERFORM_FAILOVER, false);
                    bundle.putBoolean(RETURN_CALLBACK, true);
                    return bundle;
                }
                else
                {
                    // Cart calls are not retried here; the caller just returns the error until the
                    // limit is reached.
                    if (response.getResponse() instanceof AddItemResponse || response.getResponse() instanceof RemoveItemResponse || response.getResponse() instanceof GetShoppingCartResponse) // check if active trip (for which the original request was made)
                    {
                        
                        // Example: a third consecutive timeout on add item finds the count at 2,
                        // raises it to 3 and returns RETURN_CALLBACK true. The fourth finds 3,
                        // which is not below 3, and returns PERFORM_FAILOVER true.
                        if (FAIL_OVER_ATTEMPT_COUNT < FAIL_OVER_RETRY_COUNT)
                        {
                            ++FAIL_OVER_ATTEMPT_COUNT;
                            bundle.putBoolean(PERFORM_FAILOVER, false);
                            bundle.putBoolean(RETURN_CALLBACK, true);
                            return bundle;
                        }
                        else
                        {
                            bundle.putBoolean(PERFORM_FAILOVER, true);
                            bundle.putBoolean(RETURN_CALLBACK, false);
                            return bundle;
                        }
                    }
                    else if (response.getResponse() instanceof ServerStatusResponse || response.getResponse() instanceof LoginResponse || response.getResponse() instanceof SettingsResponse
                            || response.getResponse() instanceof StartTripProcessResponse || response.getResponse() instanceof RetainShoppingCartResponse)
                    {
                        // Pre-menu requests are retried with a fresh ServerStatusAgent on the
                        // caller's handler while the StartTripAgent count is 0, 1 or 2; at 3 this
                        // class starts the failover itself. Both flags then come back false
                        // because this class now owns the reply.
                        if (StartTripAgent.getStartTripFailoverAttemptCount() < FAIL_OVER_RETRY_COUNT)
                        {
                            StartTripAgent.incrementStartTripFailoverAttemptCount();
                            new ServerStatusAgent(callback).execute(null, response.getClientCallback());
                        }
                        else
                        {
                            performFailOver(response, callback);
                        }
                        
                        bundle.putBoolean(PERFORM_FAILOVER, false);
                        bundle.putBoolean(RETURN_CALLBACK, false);
                        return bundle;
                    }
                    else if (response.getResponse() instanceof CheckOutProcessResponse || response.getResponse() instanceof TripStatusResponse) // check out response
                    {
                        // Check out and trip status failures re-query the trip status through
                        // TripStatusAgent, up to the TripStatusExecutor limit, then fail over.
                        // Both flags come back false here too.
                        if (TripStatusExecutor.getTripStatusAttemptCount() < FAIL_OVER_RETRY_COUNT)
                        {
                            TripStatusExecutor.incrementTripStatusAttemptCount();
                            new TripStatusAgent(callback).execute(null, response.getClientCallback());
                        }
                        else
                        {
                            performFailOver(response, callback);
                        }
                        
                        bundle.putBoolean(PERFORM_FAILOVER, false);
                        bundle.putBoolean(RETURN_CALLBACK, false);
                        return bundle;
                    }
                }
            }
            
            // Reached for non-error responses and for errors on request types not listed above. It
            // resets all three counters, so one success between failures restarts every retry
            // count.
            StartTripAgent.setStartTripFailoverAttemptCount(0);
            TripStatusExecutor.setTripStatusAttemptCount(0);
            FAIL_OVER_ATTEMPT_COUNT = 0;
        }
        
        bundle.putBoolean(PERFORM_FAILOVER, false);
        bundle.putBoolean(RETURN_CALLBACK, true);
        return bundle;
    }

    /**
     * Sends nothing if the handler is null or no message could be obtained.
     */
    private void sendCallBackMessage( Handler callback, Object response )
    {
        if (callback != null)
        {
            Message msg = callback.obtainMessage();
            
            if (msg != null)
            {
                msg.obj = response;
                callback.sendMessage( msg );
            }
        }
    }

    /**
     * Turns a failure into the response type the client expects for the original request family,
     * copying resp's status into it. Pre-menu requests get a failed StartTripResponse and a trip
     * status of NONE; check out and trip status get a CheckOutResponse with ERROR and a trip
     * status of IN_TRIP; all other requests get their original response unchanged.
     */
    private void sendCallBackMessage( InternalBaseResponse resp )
    {
        if ((FailOverManager.response.getResponse() instanceof ServerStatusResponse || FailOverManager.response.getResponse() instanceof LoginResponse
                || FailOverManager.response.getResponse() instanceof SettingsResponse || FailOverManager.response.getResponse() instanceof StartTripProcessResponse
                || FailOverManager.response.getResponse() instanceof RetainShoppingCartResponse)) // check if original source was from before main menu
        {
            StartTripResponse startTripResponse = new StartTripResponse();
            startTripResponse.setResponseStatus( resp.getResponseStatus() );
            startTripResponse.setSuccess(false);
            LibrarySettings.getInstance().setTripStatus( TripStatus.NONE );
            sendCallBackMessage(FailOverManager.response.getClientCallback(), startTripResponse);
        }
        else if ((FailOverManager.response.getResponse() instanceof CheckOutProcessResponse || FailOverManager.response.getResponse() instanceof TripStatusResponse)) // check if existing request is check out or trip status
        {
            CheckOutResponse checkOutResponse = new CheckOutResponse();
            checkOutResponse.setSuccess( false );
            checkOutResponse.setCheckOutStatus(CheckOutStatus.ERROR);
            checkOutResponse.setResponseStatus( resp.getResponseStatus() );
            LibrarySettings.getInstance().setTripStatus( TripStatus.IN_TRIP );
            sendCallBackMessage(FailOverManager.response.getClientCallback(), checkOutResponse);
        }
        else
        // send existing response to its caller
        {
            sendCallBackMessage(FailOverManager.response.getClientCallback(), FailOverManager.response.getResponse());
        }
    }
}
