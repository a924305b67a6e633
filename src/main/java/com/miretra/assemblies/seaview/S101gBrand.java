/*
 * Customizes the default brand's application name, file prefix, abbreviated name and
 * developer-guide link, and inherits everything else.
 */
package com.miretra.assemblies.seaview;

public class S101gBrand extends com.miretra.seaview.DefaultBrand {

  public String getAppName() {
    return "Structure101g";
  }

  public String getAppFilePrefix() {
    return "structure101g";
  }

  public String getAbbrevName() {
    return "s101g";
  }

  public String getDevGuideURL() {
    return "http://www.vendor.example/help/s101g/";
  }


}
