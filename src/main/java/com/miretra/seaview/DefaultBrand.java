package com.miretra.seaview;

import com.miretra.brands.HeadwayBrand;

/**
 * The default brand of the client: the product's own names, URLs and licence texts, as
 * {@link HeadwayBrand} gives them. Branded builds extend it and override what differs.
 */
public class DefaultBrand extends HeadwayBrand {

}
