/*
 * Holds two constants, implicitly static final: a test flag and a version number.
 */
package com.nortezo.infra.application;

public interface IAppSettings {
	
	public static boolean TEST_MODE = false;
	public static int TEST_VERSION = 10;

}
