/*
 * Names an entry by its per-queue id; the id does not say which queue.
 */
package com.meltalia.data.operation.ttqueue;

// Points at one entry of a queue by its id.
public class QueueEntryPointer {
  private final long entryId;

  public QueueEntryPointer(long entryId) {
    this.entryId = entryId;
  }

  public long getEntryId() {
    return entryId;
  }
}
