/*
 * Selects how FM radio is provided: built-in, external or none.
 */
package com.motorola.cmp.common;

public enum FMType {
	INTERNAL_FM,
	EXTERNAL_FM,
	NO_FM
}
