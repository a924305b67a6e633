/*
 * Carries one optional count as the count attribute of a biggestClassTangle root element; JAXB
 * binds the field directly, and a null count leaves the attribute out.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="biggestClassTangle")
public class BiggestClassTangle {

    @XmlAttribute(name = "count")
    protected Integer count;

	public void setCount(Integer count) {
		this.count = count;
	}
	
}
