/*
 * Holds the summary figures of a model, currently its offender count, for JAXB to write as a
 * summary element.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The summary figures of a model (its offender count), written as XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "summary")
public class SummaryData {

	/**
	 * Written as offender-count; setOffenderCount(3) gives offender-count="3".
	 */
	@XmlAttribute(name = "offender-count")
	protected int offenderCount;

	public void setOffenderCount(int offenderCount) {
		this.offenderCount = offenderCount;
	}
}
