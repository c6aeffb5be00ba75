package com.inet.report.filechooser.approve;

/**
 * Listener to the approve/reject notifier.
 *
 */
public interface ApprovalListener
{

    /** called when approve was triggered */
    void onApprove();

    /** called when reject was triggered */
    void onReject();

}
