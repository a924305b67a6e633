/*
 * Mutable JSON bean for the method level of a node path. Equality and hashing both use value and
 * shortName, null-safely, so equal levels hash alike; changing a field after storing the level in
 * a hash collection alters its hash.
 */
package com.miretra.foundation.hiView.json;

/**
 * The behaviour (method) level of a node path in JSON: the method's name and an optional short
 * form of it.
 */
public class BehaviorLevel implements ILevel {

	protected String value;
	protected String shortName;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null and accepts subclasses.
		if (!(obj instanceof BehaviorLevel)) {
			return false;
		}
		BehaviorLevel o = (BehaviorLevel) obj;
		return java.util.Objects.equals(value, o.value) && java.util.Objects.equals(shortName, o.shortName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(value, shortName);
	}
}
