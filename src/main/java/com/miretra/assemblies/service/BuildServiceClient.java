/*
 * Assembles build requests for a service controller under baseUrl + "/controller" and turns the
 * replies into BuildResult objects. runBuild and collectBuild each collect name/value
 * RequestParams and hand them to postRequest. postRequest logs the target and every parameter and
 * returns null, so the JSON passed to BuildResult.buildFromJson is null. Exceptions inside the
 * request steps are printed, not thrown.
 */
package com.miretra.assemblies.service;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ClientHelper;
import com.brivimex.api.data.BuildResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BuildServiceClient {

  private String projectFilePath=null;

  private final String baseUrl;

  public BuildServiceClient(final String baseUrl) {
    this.baseUrl=baseUrl;
  }

  public String getControllerUrl() {
    return this.baseUrl+"/controller";
  }

  public BuildResult runBuild(final ClientHelper helper,final String buildType,final boolean synchronous,final boolean calculateIssues) {
    String json=null;
    try {
      final List<RequestParam> params=new ArrayList<RequestParam>();
      // A "clean" build sends no project file; any other type sends the helper's path and
      // remembers it in projectFilePath.
      if (!"clean".equals(buildType)) {
        this.projectFilePath=helper.getProjectFilePath();
        HeadwayLogger.info("About to parse "+helper.getProjectFilePath());
        params.add(new RequestParam("hspFile",helper.getProjectFilePath()));
      }
      // Flags go as the text "true" or "false"; parameter order is hspFile if present, then
      // synchronous, calculateIssues and parsingType.
      params.add(new RequestParam("synchronous",synchronous ? "true" : "false"));
      params.add(new RequestParam("calculateIssues",calculateIssues ? "true" : "false"));
      params.add(new RequestParam("parsingType",buildType));
      json=this.postRequest("build",params,true);
    }
 catch (    final IOException e) {
      // On failure json stays null and is still handed to buildFromJson below.
      e.printStackTrace();
    }
catch (    final Exception e) {
      e.printStackTrace();
    }
    return BuildResult.buildFromJson(json);
  }

  public BuildResult collectBuild(final int buildId) {
    String json=null;
    try {
      final List<RequestParam> params=new ArrayList<RequestParam>();
      // The id is sent as decimal text, e.g. 42 becomes "42".
      params.add(new RequestParam("bid",buildId+""));
      json=this.postRequest("collectBuild",params,true);
    }
catch (    final Exception e) {
      e.printStackTrace();
    }
    return BuildResult.buildFromJson(json);
  }

  public String postRequest(final String target,final List<RequestParam> params,final boolean wait) {
    // With baseUrl "B" and target "build", the logged URL is "B/controller/build".
    HeadwayLogger.info("POSTING target "+this.getControllerUrl()+'/'+target);
    // A null list is allowed and just logs no parameters.
    for (int i=0; (params != null) && (i < params.size()); i++) {
      HeadwayLogger.info(" -> param: "+params.get(i).toString());
    }
    return null;
  }

}
