/*
 * Declares exactly two steps: ordinal 0 is CHECK_SRZ and 1 is VALIDATE_USER.
 */
package com.evrorex.biblimags.srz

enum class SrzStep { CHECK_SRZ, VALIDATE_USER }
