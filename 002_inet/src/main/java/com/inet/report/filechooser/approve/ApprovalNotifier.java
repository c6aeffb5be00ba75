package com.inet.report.filechooser.approve;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to notify a list of listeners about the approve or reject event.
 *
 */
public class ApprovalNotifier
{

    /**
     * Listeners are called in the order added. One added twice is called twice, and none is ever
     * removed.
     */
    private List<ApprovalListener> listeners = new ArrayList<>();

    /** add a new listener to the list */
    public void addListener( ApprovalListener listener )
    {
        listeners.add( listener );
    }

    /** notify all listeners about the approve event */
    public void notifyApproved()
    {
        for( ApprovalListener listener : listeners )
        {
            listener.onApprove();
        }
    }

    /** notify all listeners about the reject event */
    public void notifyRejected()
    {
        for( ApprovalListener listener : listeners )
        {
            listener.onReject();
        }
    }

}
