/*
 * An IOException subtype, so stream code limited to throwing IOException can still report a failed
 * integrity check. Callers can also catch it apart from other I/O errors. The constructors only
 * forward message and cause.
 */
package com.evrorex.biblimags.jncrypt;

import java.io.IOException;

public class StreamIntegrityException extends IOException {

  /**
   * Kept separately from IOException's own serial version, since each serializable class has its
   * own.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>StreamIntegrityException</code> with the
   * specified detail message.
   * 
   * @param msg the detail message.
   */
  public StreamIntegrityException(String msg) {
    super(msg);
  }

  /**
   * Constructs an instance of <code>StreamIntegrityException</code> with the
   * specified detail throwable.
   * 
   * @param throwable the detail throwable.
   */
  public StreamIntegrityException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Constructs an instance of <code>StreamIntegrityException</code> with the
   * specified detail message and detail throwable.
   * 
   * @param msg the detail message.
   * @param throwable the detail throwable.
   */
  public StreamIntegrityException(String msg, Throwable throwable) {
    super(msg, throwable);
  }

  /**
   * Constructs an instance of <code>StreamIntegrityException</code>.
   */
  public StreamIntegrityException() {
    super();
  }
}
