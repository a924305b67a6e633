/*
 * Holds the count of violating dependencies for JAXB to write as a metrics-data element.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The number of violating dependencies of a model, written as XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "metrics-data")
public class MetricsData {

	/**
	 * An int written as the count attribute; a count never set is written as 0.
	 */
	@XmlAttribute(name = "count")
	protected int count;

	public void setCount(int count) {
		this.count = count;
	}
}
