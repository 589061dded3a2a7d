/*
 * Empty model type with no fields, constructors or methods.
 */
package com.evrorex.biblimags.loginnew.model;

public class EmailExists {

}
