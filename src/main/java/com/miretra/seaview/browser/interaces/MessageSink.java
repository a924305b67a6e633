package com.miretra.seaview.browser.interaces;

/**
 * Defines a simple text message sink.
 * 
 */
public interface MessageSink {

  /**
   * Displays a given message.
   */
  public void showMessage(String msg);
  
}
