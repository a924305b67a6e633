/*
 * Models one step in a chain of direction names. Each instance holds a value and a link to the
 * next step, and equals compares the two chains value by value.
 */
package com.miretra.foundation.hiView.json;

public class DirectionLevel implements ILevel {
	protected	String				value;	
	protected	DirectionLevel		directionLevel;
	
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
	
	@Override
	public boolean equals(Object obj){
		// For a null or non-DirectionLevel argument, Object.equals compares identity, so the
		// result is false.
		if(obj == null || !(obj instanceof DirectionLevel)) return super.equals(obj);
		DirectionLevel o = (DirectionLevel) obj;
		if(o.value != null) {
			if(o.value.equals(value)) {
				// Chains are equal only if each value matches and both chains end at the same
				// step. A null value on the argument side needs a null value here, whatever the
				// links are.
				if(o.directionLevel != null) return o.directionLevel.equals(directionLevel);
				else return o.directionLevel == null && directionLevel == null;
			}
			return false;
		}else return o.value == null && value == null;
	}
}
