package com.miretra.foundation.hiView.json;

public class StateLevel implements ILevel{
	protected	String				value;
	/**
	 * The capitalised field name is the key Gson uses for this value.
	 */
	protected	String				Type;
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
	 * @return the type
	 */
	public String getType() {
		return Type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		Type = type;
	}
	
	@Override
	public boolean equals(Object obj){
		// Only value is compared; Type is ignored, and two null values are equal.
		if(obj == null || !(obj instanceof StateLevel)) return false;
		StateLevel o = (StateLevel) obj;
		if(o.value != null) return o.value.equals(value);
				else return o.value == value;
	}
}
