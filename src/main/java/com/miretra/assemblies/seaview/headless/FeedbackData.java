/*
 * Holds a count of package feedback dependencies for JAXB to write as a package-feedback element.
 */
package com.miretra.assemblies.seaview.headless;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The number of package feedback dependencies of a model, written as XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "package-feedback")
public class FeedbackData {

	/**
	 * A long, written as the count attribute; a count never set is written as 0.
	 */
	@XmlAttribute(name = "count")
	protected long count;

	public void setCount(long count) {
		this.count = count;
	}
}
