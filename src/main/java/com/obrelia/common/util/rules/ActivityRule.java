package com.obrelia.common.util.rules;

/**
 * Rule for screens that drop their listeners and views when they are destroyed.
 */
public interface ActivityRule {

	void cleanObjects();
}
