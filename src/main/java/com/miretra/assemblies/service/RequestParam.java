package com.miretra.assemblies.service;

/**
 * Encapsulates a name value pair used for communicating with the Service controller
 */
@Deprecated
public class RequestParam {
  public final String name;
  public final String value;

  public RequestParam(final String name,final String value) {
    this.name=name;
    this.value=value;
  }

  @Override
  public String toString() {
    // Renders as name=value with no escaping, as used when logging parameters.
    return this.name+"="+this.value;
  }
}
