package com.miretra.seaview.module;

import com.miretra.util.rules.RuleTarget;

/**
 * Interface for things that are configured to work with a RuleTarget.
 *
 */
public interface RuleTargeted {

	/**
	 * Sets the assigned RuleTarget.
	 * 
	 * @param t
	 *            a RuleTarget
	 */
	public void setTarget(RuleTarget t);

	/**
	 * Returns the assigned RuleTarget
	 * 
	 * @return a RuleTarget
	 */
	public RuleTarget getTarget();

}
