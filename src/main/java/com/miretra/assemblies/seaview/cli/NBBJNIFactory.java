/*
 * Subclass of n whose newBuilder passes n's five inherited fields, plus a new j, to the e
 * constructor.
 */
package com.miretra.assemblies.seaview.cli;

import com.miretra.lang.cli.xb.n;

public class NBBJNIFactory extends n {

  public NBBJNIFactory() {
    super();
  }

  @Override
  public com.miretra.lang.cli.xb.e newBuilder() {
    return new com.miretra.lang.cli.xb.e(if_, for_, int_, new_, do_, new j());
  }

}
