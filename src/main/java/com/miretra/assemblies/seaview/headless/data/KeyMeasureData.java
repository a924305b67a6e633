/*
 * Holds a set of architecture measures as a JAXB-bound XML record: the totals and the coverage
 * figure become attributes of the root element, and the detail lists become wrapped child
 * elements. Callers fill the lists either through setters, which sort the string lists and most
 * edge lists in place, or through add methods that create the list on first use and append without
 * sorting. A caller using the add methods must call the matching sort method before output if
 * ordered XML is wanted. Edges order by source then target, and changes by measure then
 * difference. Because fields are bound directly, unmarshalling fills the fields without running
 * any setter's sorting.
 */
package com.miretra.assemblies.seaview.headless.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="KeyMeasureData")
public class KeyMeasureData {

	/**
	 * Each count is a boxed Integer, so an unset value stays null and JAXB writes no attribute for
	 * it. These counts are set apart from the detail lists below, and no method here derives one
	 * from the other.
	 */
	@XmlAttribute(name = "biggestClassTangles")
	protected Integer biggestClassTangles;
	@XmlAttribute(name = "feedbackDependencies")
	protected Integer feedbackDependencies;
	@XmlAttribute(name = "specViolationDependencies")
	protected Integer specViolationDependencies;
	@XmlAttribute(name = "tangledDesign")
	protected Integer tangledDesign;
	@XmlAttribute(name = "specItemViolations")
	protected Integer specItemViolations;
	@XmlAttribute(name = "specCoverage")
	protected Double specCoverage;
	@XmlAttribute(name = "fatPackage")
	protected Integer fatPackage;
	@XmlAttribute(name = "fatClass")
	protected Integer fatClass;
	@XmlAttribute(name = "fatMethod")
	protected Integer fatMethod;
	@XmlAttribute(name = "numDiagrams")
	protected Integer numDiagrams;
	@XmlAttribute(name = "numViolations")
	protected Integer numViolations;
	@XmlAttribute(name = "totalProblemDependencies")
	protected Integer totalProblemDependencies;
	
	/**
	 * Wrapped in a changes element with one entry per Change; it stays null until addChange or
	 * setChanges supplies a list.
	 */
	@XmlElementWrapper(name="changes")
	@XmlElement(name="entry")
	protected List<Change> changes;
	
	/**
	 * One measure's change record. It implements raw Comparable so that Collections.sort can order
	 * a List of Change; compareTo casts its argument, so sorting a list that holds any other type
	 * fails with ClassCastException.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name="change")
	public static class Change implements Comparable	{
	
		@XmlAttribute(name = "measure")
		protected String measure;
		@XmlAttribute(name = "difference")
		protected Double difference;
		@XmlAttribute(name = "failKey")
		protected String failKey;
		@XmlAttribute(name = "message")
		protected String message;
		
		/**
		 * No-argument constructor that JAXB needs to create instances while unmarshalling.
		 */
		public Change() {
			
		}
		
		/**
		 * The argument order is measure, failKey, message, difference, which differs from the
		 * field order, so callers passing positional strings must keep failKey before message.
		 */
		public Change(String measure,String failKey,String message,Double difference)	{
			this.measure = measure;
			this.message = message;
			this.failKey = failKey;
			this.difference = difference;
		}

		public String getMeasure() {
			return measure;
		}

		public String getMessage() {
			return message;
		}

		public String getFailKey() {
			return failKey;
		}

		public Double getDifference() {
			return difference;
		}
		
		/**
		 * Orders by measure text first and uses difference only to break ties, so fatClass 2.0
		 * sorts before fatClass 5.0, which sorts before fatMethod -1.0. Both measures, and both
		 * differences when the measures tie, must be non-null or this throws NullPointerException.
		 */
		public int compareChange(Change nxt)	{
			int rtn=0;
			
			rtn = this.getMeasure().compareTo(nxt.getMeasure());
			if (rtn==0)	{
				rtn = this.getDifference().compareTo(nxt.getDifference());			
			}
			return rtn;
		}

		@Override
		public int compareTo(Object t) {
			return compareChange((Change) t);
		}
	}	
		
	public List<Change> getChanges() {
		return changes;
	}
	
	/**
	 * Creates the list on first use and appends at the end without sorting or checking for
	 * duplicates; call sortChanges afterwards for ordered output.
	 */
	public void addChange(String measure,String failKey,String message,Double difference)	{
		if (this.changes==null)	{
			this.changes=new ArrayList<Change>();
		}
		this.changes.add(new Change(measure,failKey,message,difference));
	}

	/**
	 * Stores the caller's list itself and sorts it in place, so the caller sees its own list
	 * reordered.
	 */
	public void setChanges(List<Change> changes) {
		this.changes = changes;
		sortChanges();
	}
	
	/**
	 * A null list is left alone; otherwise the list is sorted in place by compareChange.
	 */
	public void sortChanges()	{
		if (changes!=null)	{
			Collections.sort(this.changes);
		}
	}

	/**
	 * The string lists below share one pattern: each setter keeps the given list and sorts it in
	 * place in natural String order, skipping null.
	 */
	@XmlElementWrapper(name = "tangledDesign")
	@XmlElement(name="item")
	protected List<String> tangles;

	public List<String> getTangles() {
		return tangles;
	}

	public void setTangles(List<String> tangles) {
		this.tangles = tangles;
		if (this.tangles!=null)	{
			Collections.sort(this.tangles);
		}
	}
	
	@XmlElementWrapper(name = "fatPackage")
	@XmlElement(name="item")
	protected List<String> fatPackageList;

	public List<String> getFatPackageList() {
		return fatPackageList;
	}

	public void setFatPackageList(List<String> fatPackageList) {
		this.fatPackageList = fatPackageList;
		if (this.fatPackageList!=null)	{
			Collections.sort(this.fatPackageList);
		}
	}

	@XmlElementWrapper(name = "fatClass")
	@XmlElement(name="item")
	protected List<String> fatClassList;
	
	public List<String> getFatClassList() {
		return fatClassList;
	}

	public void setFatClassList(List<String> fatClassList) {
		this.fatClassList = fatClassList;
		if (this.fatClassList!=null)	{
			Collections.sort(this.fatClassList);
		}
	}

	@XmlElementWrapper(name = "fatMethod")
	@XmlElement(name="item")
	protected List<String> fatMethodList;

	public List<String> getFatMethodList() {
		return fatMethodList;
	}

	public void setFatMethodList(List<String> fatMethodList) {
		this.fatMethodList = fatMethodList;
		if (this.fatMethodList!=null)	{
			Collections.sort(this.fatMethodList);
		}
	}
	
	/**
	 * A weighted dependency from one named element to another, reused for architecture violations,
	 * spec violation dependencies and feedback dependencies.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name="edge")
	public static class Edge implements Comparable<Edge> {
		@XmlAttribute(name = "from")
		protected String from;
		@XmlAttribute(name = "fromType")
		protected String fromType;
		@XmlAttribute(name = "to")
		protected String to;
		/**
		 * A primitive int, so it defaults to 0 and is always written as an attribute, unlike the
		 * String fields, which are omitted when null.
		 */
		@XmlAttribute(name = "weight")
		protected int weight;
		@XmlAttribute(name = "diagramName")
		protected String diagramName;

		public Edge() {
			super();
		}
		
		public Edge(String from, String fromType, String to, int weight,
				String diagramName) {
			super();
			this.from = from;
			this.fromType = fromType;
			this.to = to;
			this.weight = weight;
			this.diagramName = diagramName;
		}
		
		/**
		 * Used for feedback dependencies: fromType is fixed to unknown and diagramName stays null.
		 */
		public Edge(String from,String to, int weight) {
			super();
			this.from = from;
			this.fromType = "unknown";
			this.to = to;
			this.weight = weight;
		}

		public String getFrom() {
			return from;
		}
		public void setFrom(String from) {
			this.from = from;
		}
		public String getDiagramName() {
			return diagramName;
		}
		public void setDiagramName(String diagramName) {
			this.diagramName = diagramName;
		}
		public String getFromType() {
			return fromType;
		}
		public void setFromType(String fromType) {
			this.fromType = fromType;
		}
		public String getTo() {
			return to;
		}
		public void setTo(String to) {
			this.to = to;
		}
		public int getWeight() {
			return weight;
		}
		public void setWeight(int value) {
			this.weight = value;
		}
		
		/**
		 * Compares only from, then to; fromType, weight and diagramName are ignored. Two edges
		 * with the same endpoints therefore rank equal and keep their prior relative order, since
		 * Collections.sort is stable. Both from values, and the to values on a tie, must be
		 * non-null.
		 */
		@Override
		public int compareTo(Edge nxt) {
			int rtn = this.getFrom().compareTo(nxt.getFrom());
			if (rtn==0)	{
				rtn = this.getTo().compareTo(nxt.getTo());
			}
			return rtn;
		}
	}
	
	/**
	 * Written as archViolations with one violation element per Edge. setArchViolations does not
	 * sort, so sortArchViolations must be called for ordered output.
	 */
	@XmlElementWrapper(name="archViolations")
	@XmlElement(name="violation")
	protected List<Edge> archViolations=null;
			
	public List<Edge> getArchViolations() {
		return archViolations;
	}

	public void setArchViolations(List<Edge> archViolations) {
		this.archViolations = archViolations;
	}

	/**
	 * Rejects a second edge with the same from and to, whatever its weight or diagram: adding A to
	 * B with weight 3 and then A to B with weight 7 keeps only the first. The scan is linear, so
	 * building n edges costs on the order of n squared comparisons.
	 */
	public void addArchViolation(String from,String fromType,String to,int weight,String diagramName)	{
		if (this.archViolations==null)	{
			this.archViolations=new ArrayList<Edge>();
		}
		Edge edge = new Edge(from,fromType,to,weight,diagramName);
		for (Edge current:this.archViolations)	{
			if (current.from.equals(edge.from) && current.to.equals(edge.to))	{
				//no duplicate edges from X to Y
				return;
			}
		}
		this.archViolations.add(new Edge(from,fromType,to,weight,diagramName));
	}
	
	public void sortArchViolations()	{
		if (this.archViolations!=null)	{
			Collections.sort(this.archViolations);
		}
	}
	
	@XmlElementWrapper(name="specViolationDependency")
	@XmlElement(name="violation")
	protected List<Edge> specViolationDependencyList=null;

	public List<Edge> getSpecViolationDependencyList() {
		return specViolationDependencyList;
	}

	/**
	 * Unlike setArchViolations, this sorts the stored list in place immediately.
	 */
	public void setSpecViolationDependencyList(List<Edge> specViolationDependencyList) {
		this.specViolationDependencyList = specViolationDependencyList;
		sortSpecViolationDependencies();
	}
	
	
	/**
	 * Applies the same duplicate rule as addArchViolation, keyed on from and to. The diagram name
	 * is set to an empty string rather than null, so it is written as an empty attribute.
	 */
	public void addSpecViolationDependency(String from,String type,String to,int weight)	{
		if (this.specViolationDependencyList==null)	{
			this.specViolationDependencyList=new ArrayList<Edge>();
		}
		
		Edge edge = new Edge(from,type,to,weight,"");
		
		for (Edge current:this.specViolationDependencyList)	{
			if (current.from.equals(edge.from) && current.to.equals(edge.to))	{
				//no duplicate edges from X to Y
				return;
			}
		}
		specViolationDependencyList.add(edge);
	}
	
	public void sortSpecViolationDependencies()	{
		if (this.specViolationDependencyList!=null)	{
			Collections.sort(this.specViolationDependencyList);
		}
	}
	
	
	/**
	 * Feedback edges carry no diagram and, unlike the other two edge lists, accept duplicate from
	 * and to pairs.
	 */
	@XmlElementWrapper(name="feedbackDependencies")
	@XmlElement(name="dependency")
	protected List<Edge> feedbackDependencyList=null;
	
	public List<Edge> getFeedbackDependencyList()	{
		return this.feedbackDependencyList;
	}
	
	/**
	 * Returns a new list of source names in the stored order, one per edge, repeats included. The
	 * feedback list must already exist, since a null list makes the loop throw
	 * NullPointerException.
	 */
	public List<String> getFeedbackDependencySourceList()	{
		List<String> rtn = new ArrayList<String>();
		
		for (Edge edge:this.feedbackDependencyList)	{
			rtn.add(edge.getFrom());
		}
		return rtn;
	}
	
	
	public void setFeedbackDependencyList(List<Edge> list)	{
		this.feedbackDependencyList=list;
		sortFeedbackDependencyList();
	}
	
	/**
	 * Appends through the three-argument Edge constructor, with no duplicate check and no sorting.
	 */
	public void addFeedbackDependencyList(String from,String to,int weight)	{
		if (this.feedbackDependencyList==null)	{
			this.feedbackDependencyList=new ArrayList<Edge>();
		}
		this.feedbackDependencyList.add(new Edge(from,to,weight));		
	}

	public void sortFeedbackDependencyList()	{
		if (this.feedbackDependencyList!=null)	{
			Collections.sort(this.feedbackDependencyList);
		}
	}
	
	
	@XmlElementWrapper(name="specItemViolations")
	@XmlElement(name="item")
	protected List<String> specItemViolationsList;

	public List<String> getSpecItemViolationsList() {
		return specItemViolationsList;
	}

	public void setSpecItemViolationsList(List<String> specItemViolationsList) {
		this.specItemViolationsList = specItemViolationsList;
		if (this.specItemViolationsList!=null)	{
			Collections.sort(this.specItemViolationsList);
		}
	}

	@XmlElementWrapper(name="biggestClassTangle")
	@XmlElement(name="item")
	protected List<String> biggestClassTangleList;

	public List<String> getBiggestClassTangleList() {
		return biggestClassTangleList;
	}

	public void setBiggestClassTangleList(List<String> biggestClassTangleList) {
		this.biggestClassTangleList = biggestClassTangleList;
		if (this.biggestClassTangleList!=null)	{
			Collections.sort(this.biggestClassTangleList);
		}
	}

	public Integer getBiggestClassTangles() {
		return biggestClassTangles;
	}

	public void setBiggestClassTangles(Integer biggestClassTangles) {
		this.biggestClassTangles = biggestClassTangles;
	}

	public Integer getFeedbackDependencies() {
		return feedbackDependencies;
	}

	public void setFeedbackDependencies(Integer feedbackDependencies) {
		this.feedbackDependencies = feedbackDependencies;
	}

	public Integer getSpecViolationDependencies() {
		return specViolationDependencies;
	}

	public void setSpecViolationDependencies(Integer specViolationDependencies) {
		this.specViolationDependencies = specViolationDependencies;
	}

	public Integer getTangledDesign() {
		return tangledDesign;
	}

	public void setTangledDesign(Integer tangledDesign) {
		this.tangledDesign = tangledDesign;
	}

	public Integer getSpecItemViolations() {
		return specItemViolations;
	}

	public void setSpecItemViolations(Integer specItemViolations) {
		this.specItemViolations = specItemViolations;
	}

	/**
	 * The only measure held as a Double; the others are whole-number counts.
	 */
	public Double getSpecCoverage() {
		return specCoverage;
	}

	public void setSpecCoverage(Double specCoverage) {
		this.specCoverage = specCoverage;
	}

	public Integer getFatPackage() {
		return fatPackage;
	}

	public void setFatPackage(Integer fatPackage) {
		this.fatPackage = fatPackage;
	}

	public Integer getFatClass() {
		return fatClass;
	}

	public void setFatClass(Integer fatClass) {
		this.fatClass = fatClass;
	}

	public Integer getFatMethod() {
		return fatMethod;
	}

	public void setFatMethod(Integer fatMethod) {
		this.fatMethod = fatMethod;
	}

	public Integer getNumDiagrams() {
		return numDiagrams;
	}

	public void setNumDiagrams(Integer numDiagrams) {
		this.numDiagrams = numDiagrams;
	}

	public Integer getNumViolations() {
		return numViolations;
	}

	public void setNumViolations(Integer numViolations) {
		this.numViolations = numViolations;
	}

	public Integer getTotalProblemDependencies() {
		return totalProblemDependencies;
	}

	public void setTotalProblemDependencies(Integer totalProblemDependencies) {
		this.totalProblemDependencies = totalProblemDependencies;
	}	
	
}
