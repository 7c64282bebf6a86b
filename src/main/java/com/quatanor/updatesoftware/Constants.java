/*
 * Declares an empty class with no fields or methods.
 */
package com.quatanor.updatesoftware;

public class Constants {}
