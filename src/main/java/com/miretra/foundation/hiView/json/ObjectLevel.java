/*
 * One step in a chain of object names, each holding a value and the next step. equals walks both
 * chains value by value.
 */
package com.miretra.foundation.hiView.json;

public class ObjectLevel implements ILevel{
	protected	String				value;	
	protected	ObjectLevel			objectLevel;	
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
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
	
	@Override
	public boolean equals(Object obj){
		// For a null argument or another type, Object.equals compares identity, so the result is
		// false.
		if(obj == null || !(obj instanceof ObjectLevel)) return super.equals(obj);
		ObjectLevel o = (ObjectLevel) obj;
		if(o.value != null) {
			if(o.value.equals(value)) {
				// Equal only when values match at every step and both chains end together. A null
				// value on the argument side ends the comparison without checking links.
				if(o.objectLevel != null) return o.objectLevel.equals(objectLevel);
				else return o.objectLevel == null && objectLevel == null;
			}
			return false;
		}else return o.value == null && value == null;
	}
}
