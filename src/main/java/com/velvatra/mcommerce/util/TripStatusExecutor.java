/*
 * Runs one delayed trip status request per call. startTripStatusAgent waits three seconds on a new
 * thread, then runs TripStatusAgent with the two stored handlers, which the instance setters fill.
 * The class also holds the trip status retry counter that FailOverManager reads, increments and
 * resets against its own limit of 3.
 */
package com.velvatra.mcommerce.util;

import android.os.Handler;

import com.velvatra.mcommerce.internalvos.TripStatusResponse;
import com.velvatra.mcommerce.webcallers.TripStatusAgent;
import com.velvatra.mobile.util.LibraryLog;

public class TripStatusExecutor 
{
	private static final String TAG = TripStatusExecutor.class.getSimpleName();
	private static TripStatusExecutor instance = new TripStatusExecutor();
	
	private static Handler clientCallBack;
	private static Handler mCommerceCallback;
	/**
	 * Created at class load and not reassigned here, so getTripStatusResponse always returns this
	 * same object.
	 */
	private static TripStatusResponse tripStatusResponse = new TripStatusResponse();
	public static final int TRIP_STATUS_RETRY_COUNT = 3;
    private static int tripStatusAttemptCount = 0;
	
	/**
	 * Clears the static handlers, so an instance rebuilt by getInstance after shutDown has none
	 * until the setters run again.
	 */
	private TripStatusExecutor()
	{
		clientCallBack = null;
		mCommerceCallback = null;
	}
	
	public static TripStatusExecutor getInstance()
	{
		if( instance == null )
		{
			instance = new TripStatusExecutor();
		}
		return instance;
	}
	
    public static int getTripStatusAttemptCount()
    {
        return tripStatusAttemptCount;
    }

    public static void setTripStatusAttemptCount( int tripStatusAttemptCount )
    {
        TripStatusExecutor.tripStatusAttemptCount = tripStatusAttemptCount;
    }
    
    public static void incrementTripStatusAttemptCount()
    {
        TripStatusExecutor.tripStatusAttemptCount += 1;
    }
    
	public void shutDown()
	{
		instance = null;
	}
	
	public void setClientCallBack( Handler clientCallBack )
	{
		TripStatusExecutor.clientCallBack = clientCallBack;
	}
	
	public void setMobileCommerceCallback( Handler mobCommCallback )
	{
		TripStatusExecutor.mCommerceCallback = mobCommCallback;
	}
	
	public void startTripStatusAgent()
	{
		new Thread( new Runnable()
		{			
			@Override
			public void run()
			{
				try
				{
					// An interrupted sleep is only logged; the agent still runs afterwards.
					Thread.sleep( 3000 );
				}
				catch( Exception e )
				{
					try
					{
						LibraryLog.e( TAG, "Exception interruped - " + e.getMessage() );
					}
					catch( Exception ex )
					{
						LibraryLog.e( TAG, "Exception interruped - " + ex.getMessage() );
					}					
				}
				// The handlers are read after the delay, so a setter called during the three
				// seconds changes which handlers this run uses.
				new TripStatusAgent( mCommerceCallback ).execute( null, clientCallBack );
			}
		}).start();
	}	
	
	/**
	 * @return the tripStatusResponse
	 */
	public static TripStatusResponse getTripStatusResponse() {
		return tripStatusResponse;
	}

}
