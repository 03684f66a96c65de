/*
 * Carries one flag; when it is set, dequeue skips the ack, visibility and invalidation checks.
 */
package com.meltalia.data.operation.ttqueue;

// The config of a queue operation: whether a dequeue is a control dequeue.
public class QueueConfig {
  private final boolean controlDequeue;

  public QueueConfig(boolean controlDequeue) {
    this.controlDequeue = controlDequeue;
  }

  public boolean isControlDequeue() {
    return controlDequeue;
  }
}
