/*
 * Fills in the hooks of ViolationPublisher for the structure spec. It supplies the spec- file
 * prefix, the useProjectFileSpec option, the depot's spec element and the physical layering
 * system, and marks itself as working on the baseline only.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.config.ConfigSource;

import org.jdom2.Element;

public class SpecKeyMeasuresPublisher extends ViolationPublisher {

	public SpecKeyMeasuresPublisher(String key) {
		super(key);
	}
	
	@Override
	protected String getFilePrefix() {return "spec-";}

	@Override
	protected String getDiagramOptionName() {	return "useProjectFileSpec";}

	@Override
	protected Element getDiagramsElement(Depot depot) {	return depot.getSpecAsElement();}

	@Override
	protected LayeringSystem getLayeringSystem2(ModelLoader selThread) {
		return selThread.getSettings().getPhysicalLayeringSystem();
	}	

	@Override
	public boolean isBaselineOnly() {
		return true;
	}	

	public String getTitle() {
		return null;
	}

	public void publish(ConfigSource configuration) {
		super.publish(configuration);
	}
}
