/*
 * Wraps another TaskListener and mirrors each task lifecycle event into the inherited status text
 * and running flag before forwarding the event.
 */
package com.miretra.widgets.listeners;

import com.miretra.util.task.Task;
import com.miretra.util.task.TaskListener;

/**
 * This listener wraps another, and keeps track of the task status.
 */
public class FlagTrackingListener extends StatefulListener implements TaskListener {
    
  private final TaskListener delegate;
  private String pendingText = null;
  
  public FlagTrackingListener(TaskListener delegate) {
    this.delegate = delegate;
  }
  
  @Override
  public void taskStarted(Task ta)
  {
    // The status and flag are set first, so the delegate already sees the task as running.
    setStatusText(pendingText);
    setRunning(true);
    delegate.taskStarted(ta); 
  }

  @Override
  public void taskProgress(Task ta, String s)
  {
    setStatusText(s);
    delegate.taskProgress(ta, s);
  }

  @Override
  public void taskFinished(Task ta)
  {
    // Finishing, cancelling and failing all clear the running flag and leave the last progress
    // text in place.
    setRunning(false);
    delegate.taskFinished(ta); 
  }

  @Override
  public void taskCancelled(Task ta)
  {
    setRunning(false);
    delegate.taskCancelled(ta); 
  }
  
  @Override
  public void taskFailed(Task ta, Throwable t)
  {
    setRunning(false);
    delegate.taskFailed(ta, t) ; 
  }

}
