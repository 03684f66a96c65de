/*
 * Wraps the pointer of the entry just stored; ids count up from 1 per queue.
 */
package com.meltalia.data.operation.ttqueue;

// The result of an enqueue: the new entry's pointer.
public class EnqueueResult {
  private final QueueEntryPointer entryPointer;

  public EnqueueResult(QueueEntryPointer entryPointer) {
    this.entryPointer = entryPointer;
  }

  public QueueEntryPointer getEntryPointer() {
    return entryPointer;
  }
}
