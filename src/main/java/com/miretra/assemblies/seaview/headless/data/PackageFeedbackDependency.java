/*
 * Carries one optional Long count as the count attribute of a packageFeedbackDependency root
 * element; it is set through setCount, and a null value omits the attribute.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="packageFeedbackDependency")
public class PackageFeedbackDependency {
	
	@XmlAttribute(name="count")
	protected Long count;

	public void setCount(Long count) {
		this.count = count;
	}
	
	
}
