/*
 * Wraps a single Integer as the percent-specified attribute of a report-percent-specified root
 * element; JAXB binds the field directly, and leaving it null drops the attribute from output.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="report-percent-specified")
public class ReportPercentSpecified {

	@XmlAttribute(name = "percent-specified")
	protected Integer percentSpecified;

	public void setPercentSpecified(Integer percentSpecified) {
		this.percentSpecified = percentSpecified;
	}

	
}
