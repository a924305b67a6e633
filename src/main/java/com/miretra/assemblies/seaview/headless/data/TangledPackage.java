/*
 * Carries one optional Integer as the count attribute of a tangledPackage root element; JAXB binds
 * the field directly, so a null count writes no attribute.
 */
package com.miretra.assemblies.seaview.headless.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="tangledPackage")
public class TangledPackage {

    @XmlAttribute(name = "count")
    protected Integer count;

	public void setCount(Integer count) {
		this.count = count;
	}
}
