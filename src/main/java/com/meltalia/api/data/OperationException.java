/*
 * Checked exception that MemoryTTQueueTable throws when an entry id is absent from its queue.
 */
package com.meltalia.api.data;

// Thrown when a data operation fails.
public class OperationException extends Exception {
  public OperationException(String message) {
    super(message);
  }
}
