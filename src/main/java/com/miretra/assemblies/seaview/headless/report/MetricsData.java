/*
 * Carries one model's layering and structure numbers to XML as attributes of a layering-metrics
 * element, which JAXB writes straight from the fields. The boxed Integer fields stay null until
 * set and are then omitted. The primitive counts and the propagation cost always appear, as 0 when
 * never set. Setters that take an int box the value, so calling one with 0 still writes the
 * attribute.
 */
package com.miretra.assemblies.seaview.headless.report;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The layering and structure metrics of a model, written as XML by the layering metrics report.
 * A metric that was not worked out is left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "layering-metrics")
public class MetricsData {

	@XmlAttribute(name = "filter")
	protected Integer filterMetric;
	@XmlAttribute(name = "first-cycle")
	protected Integer firstCycleMetric;
	@XmlAttribute(name = "second-cycle")
	protected Integer secondCycleMetric;
	@XmlAttribute(name = "third-cycle")
	protected Integer thirdCycleMetric;
	@XmlAttribute(name = "model")
	protected Integer modelMetric;
	/**
	 * Primitive, so it is always written, as 0 when never set.
	 */
	@XmlAttribute(name = "anti-patterns")
	protected int antiPatterns;
	@XmlAttribute(name = "background-anti-patterns")
	protected int backgroundAntiPatterns;
	@XmlAttribute(name = "propagation-cost")
	protected double propagationCost;
	@XmlAttribute(name = "density")
	protected int density;
	@XmlAttribute(name = "total")
	protected int total;
	@XmlAttribute(name = "layer-count")
	protected Integer layerCount;
	@XmlAttribute(name = "violation-weight")
	protected Integer violationWeight;

	/**
	 * Unlike the other cycle and model setters, this one takes an Integer, so passing null removes
	 * the attribute again.
	 */
	public void setFilterMetric(Integer filterMetric) {
		this.filterMetric = filterMetric;
	}

	public void setFirstCycleMetric(int firstCycleMetric) {
		this.firstCycleMetric = firstCycleMetric;
	}

	public void setSecondCycleMetric(int secondCycleMetric) {
		this.secondCycleMetric = secondCycleMetric;
	}

	public void setThirdCycleMetric(int thirdCycleMetric) {
		this.thirdCycleMetric = thirdCycleMetric;
	}

	public void setModelMetric(int modelMetric) {
		this.modelMetric = modelMetric;
	}

	public void setAntiPatterns(int antiPatterns) {
		this.antiPatterns = antiPatterns;
	}

	/**
	 * Only this field and density have getters; JAXB field access does not need them.
	 */
	public int getBackgroundAntiPatterns() {
		return backgroundAntiPatterns;
	}

	public void setBackgroundAntiPatterns(int backgroundAntiPatterns) {
		this.backgroundAntiPatterns = backgroundAntiPatterns;
	}

	public void setPropagationCost(double propagationCost) {
		this.propagationCost = propagationCost;
	}

	public int getDensity() {
		return density;
	}

	public void setDensity(int density) {
		this.density = density;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setLayerCount(int layerCount) {
		this.layerCount = layerCount;
	}

	public void setViolationWeight(int violationWeight) {
		this.violationWeight = violationWeight;
	}
}
