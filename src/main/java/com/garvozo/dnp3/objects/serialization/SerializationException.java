package com.garvozo.dnp3.objects.serialization;

/**
 * Exception type thrown when problems occur during <code>Dnp3Object</code> serialization.
 */
public class SerializationException extends Exception {

  /**
   * Create a new <code>SerializationException</code>.
   *
   * @param message the explanation of the error.
   */
  public SerializationException(String message) {
    // This exception is checked, so every encode and decode path must declare or handle it.
    super(message);
  }
}
