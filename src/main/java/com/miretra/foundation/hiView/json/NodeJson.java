/*
 * Describes a view node as a set of levels: a project name, a chain of direction steps, an object,
 * a behavior and a state. It also holds a pattern, a type, a numeric id and a separator character.
 * Gson turns instances into JSON text, and toJsonObject parses that text back into a javax.json
 * object. Equality looks only at the levels, so nodes with different patterns or ids can be equal.
 * getPattern(root) returns the stored pattern, or else derives one from the given root's levels
 * through getFQName, joined with this node's separator.
 */
package com.miretra.foundation.hiView.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miretra.logging.HeadwayLogger;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;

public class NodeJson implements ILevel, JsonValue{
	
	protected 	String					projectLevel;
	protected 	DirectionLevel			directionLevel;
	protected	ObjectLevel				objectLevel;
	protected 	BehaviorLevel			behaviorLevel;
	protected 	StateLevel				stateLevel;
	protected 	String	 				pattern;
	protected 	String					type;
	/**
	 * Left at 0 unless a constructor or setId sets it.
	 */
	protected 	long	 				id;
	/**
	 * Joins level names in getFQName and getPattern. The id and name constructors set it to '.'.
	 */
	protected	char					separator;

	public NodeJson(char separator) {
		this.separator = separator;
	}

	/**
	 * The node of the given model node: its qualified name as pattern, its kind and its id.
	 */
	public NodeJson(com.miretra.foundation.hiView.HiViewObject node) {
		this(node.getSeparator());
		// The qualified name is stored as the pattern, so getPattern(root) returns it without
		// reading any root.
		setPattern(node.getQualifiedName(false));
		setType(node.kind());
		setId(node.getId());
	}

	/**
	 * The node with the given id; its name is not known yet.
	 */
	public NodeJson(long id) {
		this('.');
		setId(id);
	}

	/**
	 * The node of the given name (its pattern).
	 */
	public NodeJson(String name) {
		this('.');
		setPattern(name);
	}

	/**
	 * @return the projectLevel
	 */
	public String getProjectLevel() {
		return projectLevel;
	}

	/**
	 * @param projectLevel the projectLevel to set
	 */
	public void setProjectLevel(String projectLevel) {
		this.projectLevel = projectLevel;
	}

	/**
	 * @return the directionLevel
	 */
	public DirectionLevel getDirectionLevel() {
		return directionLevel;
	}

	/**
	 * @param directionLevel the directionLevel to set
	 */
	public void setDirectionLevel(DirectionLevel directionLevel) {
		this.directionLevel = directionLevel;
	}

	/**
	 * @return the objectLevel
	 */
	public ObjectLevel getObjectLevel() {
		return objectLevel;
	}

	/**
	 * @param objectLevel the objectLevel to set
	 */
	public void setObjectLevel(ObjectLevel objectLevel) {
		this.objectLevel = objectLevel;
	}

	/**
	 * @return the behaviorLevel
	 */
	public BehaviorLevel getBehaviorLevel() {
		return behaviorLevel;
	}

	/**
	 * @param behaviorLevel the behaviorLevel to set
	 */
	public void setBehaviorLevel(BehaviorLevel behaviorLevel) {
		this.behaviorLevel = behaviorLevel;
	}

	/**
	 * @return the stateLevel
	 */
	public StateLevel getStateLevel() {
		return stateLevel;
	}

	/**
	 * @param stateLevel the stateLevel to set
	 */
	public void setStateLevel(StateLevel stateLevel) {
		this.stateLevel = stateLevel;
	}

	

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	
	
	/**
	 * @return the separator
	 */
	public char getSeparator() {
		return separator;
	}

	/**
	 * @param separator the separator to set
	 */
	public void setSeparator(char separator) {
		this.separator = separator;
	}

	@Override
	public ValueType getValueType() {		
		return null;
	}

	/**
	 * The name is the pattern, so it is null for a node built from an id only.
	 */
	public String getName() {
		return getPattern();
	}
	
	/**
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	@Override
	public boolean equals(Object obj){
		// Pattern, type, id and separator take no part in the comparison below.
		if(obj == null || !(obj instanceof NodeJson)) return false;
		int counter = 0;
		int conta = 0;
		int contd = 0;
		int   contbe = 0;
		int contst = 0;
		boolean projectLevel = false;
		boolean objectLevel = false;
		boolean directionLevel = false;
		boolean behaviorLevel = false;
		boolean stateLevel = false;
		NodeJson o = (NodeJson) obj;
		// Project names must match exactly, and null is equal only to null.
		if(o.projectLevel != null) projectLevel = o.getProjectLevel().equals(this.projectLevel);
		else projectLevel = this.projectLevel == null;
		// A missing state level is equal to one whose value and type are both null, in either
		// direction. Two present ones use StateLevel.equals, which compares values only.
		if(o.stateLevel != null) stateLevel = this.stateLevel != null ? o.stateLevel.equals(this.stateLevel)
				: o.stateLevel.getValue() == null && o.stateLevel.getType() == null;
		else {
			if(this.stateLevel != null){
				stateLevel = this.stateLevel.getValue() == null && this.stateLevel.getType() == null;
			}else stateLevel = true;
		}
		// Behavior, direction and object levels follow the same rule using the value alone. For
		// example, an empty {} parsed from JSON has a null value, so it is equal to a missing
		// level.
		if(o.behaviorLevel != null) behaviorLevel = this.behaviorLevel != null ? o.behaviorLevel.equals(this.behaviorLevel)
				: o.behaviorLevel.getValue() == null;
		else if(this.behaviorLevel != null) behaviorLevel = this.behaviorLevel.getValue() == null;
		else behaviorLevel = true;
		if(o.directionLevel != null) directionLevel = this.directionLevel != null ? o.directionLevel.equals(this.directionLevel)
				: o.directionLevel.getValue() == null;
		else if(this.directionLevel != null) directionLevel = this.directionLevel.getValue() == null;
		else directionLevel = true;
		if(o.objectLevel != null) objectLevel = this.objectLevel != null ? o.objectLevel.equals(this.objectLevel)
				: o.objectLevel.getValue() == null;
		else if(this.objectLevel != null) objectLevel = this.objectLevel.getValue() == null;
		else objectLevel = true;
		// Logs the five partial results on every comparison.
		HeadwayLogger.info("......nodejson equality: " + stateLevel + " " + behaviorLevel + "  " + objectLevel + " " + directionLevel + " " + projectLevel);
		return stateLevel && behaviorLevel && objectLevel && directionLevel && projectLevel;
	}
	
	public JsonObject toJsonObject(){
		// Gson serializes the fields by reflection. The text is then parsed again to get a
		// JsonObject, so the two methods give the same content.
		String json = new Gson().toJson(this);
		return Json.createReader(new StringReader(json)).readObject();
	}
	
	public String toJsonString(){
		return new Gson().toJson(this);
	}
	
	public String getPattern(NodeJson root){
		// A stored pattern wins. Otherwise the pattern is derived from root, and a null root gives
		// null.
		if(pattern != null) return pattern;
		if(root == null) return null;
		// Without an object level, the name is closed with the separator and '*'. For example,
		// project p with direction a and separator '.' gives p.a.*. With an object level, each
		// double dot is replaced by the separator.
		if(root.getObjectLevel() == null) return this.getFQName(root) + "" + separator + "*";
		else return this.getFQName(root).replace("..", separator + "");
	}
	
	public String getFQName(NodeJson root){
		// Starts from root's project name and appends each direction step down the chain. It stops
		// at the first step whose value is null.
		String result = root.getProjectLevel();
		DirectionLevel n = root.getDirectionLevel();
		while(n != null && n.getValue() != null){
			if(result != null) result += separator + n.getValue();
				else result = n.getValue();
				n = n.getDirectionLevel();
		}
		if(root.getObjectLevel() != null && root.getObjectLevel().getValue() != null){
			// The object value gets a separator only when a prefix exists, so it can start the
			// name.
			result = (result != null ? result + separator : "") + root.getObjectLevel().getValue();
		}
		if(root.getBehaviorLevel() != null && 
			(root.getBehaviorLevel().getShortName() != null || root.getBehaviorLevel().getValue() != null) ){
			// A behavior's short name is used in preference to its value.
			result += separator + (root.getBehaviorLevel().getShortName() != null ? root.getBehaviorLevel().getShortName() : 
								root.getBehaviorLevel().getValue());
		}
		if(root.getStateLevel() != null && root.getStateLevel().getValue() != null){
			result += separator + root.getStateLevel().getValue();
		}
		return result;
	}
	
	/**
	 * Parses two sample nodes and logs whether they are equal. The empty {} levels of the first
	 * count as absent under equals, and the differing pattern, type and id are ignored.
	 */
	public static void main(String[] args){
		Gson gson = new GsonBuilder().create();
	    NodeJson nt = gson.fromJson("{\"projectLevel\":\"icefaces\",\"directionLevel\":{},\"objectLevel\":{},\"stateLevel\":{},\"pattern\":\"icefaces-comps\",\"id\":0}", NodeJson.class);
	    NodeJson nt2 = gson.fromJson("{\"projectLevel\":\"icefaces\",\"type\":\"jar\",\"id\":12373}", NodeJson.class);
	    HeadwayLogger.info("truth " + nt.equals(nt2));
	}
	
}
