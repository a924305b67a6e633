/*
 * Holds a whole-percentage conformance score for JAXB to write as a spec-conformance element.
 */
package com.miretra.assemblies.seaview.headless;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * How well a model conforms to its spec, as a whole percentage, written as XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "spec-conformance")
public class ConformanceData {

	/**
	 * Written as an attribute; setScore(87) gives score="87", and an unset score is written as 0.
	 */
	@XmlAttribute(name = "score")
	protected int score;

	public void setScore(int score) {
		this.score = score;
	}
}
