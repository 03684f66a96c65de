/*
 * Carries a dequeue's outcome. MemoryTTQueueTable fills the pointer and value only on SUCCESS, so
 * EMPTY and RETRY results hold null for both.
 */
package com.meltalia.data.operation.ttqueue;

// The result of a dequeue: its status and, on success, the entry.
public class DequeueResult {
  /**
   * RETRY means no entry came back but some entry not yet acked by the group was invisible to the
   * read pointer.
   */
  public enum Status { EMPTY, SUCCESS, RETRY }

  private final Status status;
  private final QueueEntryPointer entryPointer;
  private final byte[] value;

  public DequeueResult(Status status) {
    this(status, null, null);
  }

  public DequeueResult(Status status, QueueEntryPointer entryPointer,
      byte[] value) {
    this.status = status;
    this.entryPointer = entryPointer;
    this.value = value;
  }

  public Status getStatus() {
    return status;
  }

  public QueueEntryPointer getEntryPointer() {
    return entryPointer;
  }

  public byte[] getValue() {
    return value;
  }
}
