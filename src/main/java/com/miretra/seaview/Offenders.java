package com.miretra.seaview;

/**
 * The XS offenders a language edition finds in a model (see {@link StudioHost#getOffenders}).
 */
public interface Offenders {
}
