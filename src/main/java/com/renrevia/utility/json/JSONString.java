package com.renrevia.utility.json;

/**
 * Lets a class supply its own JSON text through <code>toJSONString()</code>.
 */
public interface JSONString {
	/**
	 * Result is expected to be complete, valid JSON text for this object.
	 */
	String toJSONString();
}
