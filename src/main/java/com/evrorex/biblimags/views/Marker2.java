/*
 * Declares no methods, so implementing it only adds this type to a class.
 */
package com.evrorex.biblimags.views;

public interface Marker2 {
}
