/*
 * Specialises CryptorException so that an HMAC mismatch can be caught on its own, or together with
 * other crypto failures through the parent type. Each constructor only forwards to the matching
 * parent constructor.
 */
package com.evrorex.biblimags.jncrypt;

/**
 * Exception thrown when the computed HMAC value does not match the actual HMAC
 * value.
 * 
 */
public class InvalidHMACException extends CryptorException {

  /**
   * Declared here too, because serialVersionUID belongs to each class and is not inherited.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>InvalidHMACException</code> with the
   * specified detail message.
   * 
   * @param msg the detail message.
   */
  public InvalidHMACException(String msg) {
    super(msg);
  }

  /**
   * Constructs an instance of <code>InvalidHMACException</code> with the
   * specified detail throwable.
   * 
   * @param throwable the detail throwable.
   */
  public InvalidHMACException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Constructs an instance of <code>InvalidHMACException</code> with the
   * specified detail message and detail throwable.
   * 
   * @param msg the detail message.
   * @param throwable the detail throwable.
   */
  public InvalidHMACException(String msg, Throwable throwable) {
    super(msg, throwable);
  }

  /**
   * Constructs an instance of <code>InvalidHMACException</code>.
   */
  public InvalidHMACException() {
    super();
  }
}
