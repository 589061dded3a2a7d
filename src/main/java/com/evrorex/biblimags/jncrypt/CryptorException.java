/*
 * A checked exception type for the crypto package that only forwards message and cause to
 * Exception. InvalidHMACException extends it, so a single catch clause handles both.
 */
package com.evrorex.biblimags.jncrypt;

public class CryptorException extends Exception {

  /**
   * The serial version is fixed at 1 so serialized instances keep matching while the class shape
   * is unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>CryptorException</code> with the specified
   * detail message.
   * 
   * @param msg the detail message.
   */
  public CryptorException(String msg) {
    super(msg);
  }

  /**
   * Constructs an instance of <code>CryptorException</code> with the specified
   * detail throwable.
   * 
   * @param throwable the detail throwable.
   */
  public CryptorException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Constructs an instance of <code>CryptorException</code> with the specified
   * detail message and detail throwable.
   * 
   * @param msg the detail message.
   * @param throwable the detail throwable.
   */
  public CryptorException(String msg, Throwable throwable) {
    super(msg, throwable);
  }

  /**
   * Constructs an instance of <code>CryptorException</code>.
   */
  public CryptorException() {
    super();
  }
}
