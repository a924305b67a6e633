/*
 * Holds the total dependency count of a model for JAXB to write as a total-size element.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The total number of dependencies of a model, written as XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "total-size")
public class TotalSizeData {

	/**
	 * A long, so very large models fit; a value never set is written as 0.
	 */
	@XmlAttribute(name = "total-dependencies")
	protected long totalDependencies;

	public void setTotalDependencies(long totalDependencies) {
		this.totalDependencies = totalDependencies;
	}
}
