/*
 * Frame element contract for a perspective, adding access to its regional controller.
 */
package com.miretra.widgets.frames;

import com.miretra.seaview.browser.RegionalController;

/**
 * A perspective of a perspective set: a frame layout shown on its own, driven by the regional
 * controller that the perspective's windowlets share.
 */
public interface PerspectiveFrame extends FrameElement {

	RegionalController getRegionalController();
}
