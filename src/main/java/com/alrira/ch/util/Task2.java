/*
 * Declares a callback contract with one no-argument method, execute().
 */
package com.alrira.ch.util;

public interface Task2
{
	void execute();
}
