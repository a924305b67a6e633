package com.miretra.lang.java.view;

import com.miretra.foundation.hiView.ViewInfo;

/**
 * Describes the views the Java view builders make: views named "Java".
 */
public class JavaViewInfo extends ViewInfo {
}
