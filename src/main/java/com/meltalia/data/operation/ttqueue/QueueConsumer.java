/*
 * Names a consumer by its group id, since acks and finalizes are recorded per group.
 */
package com.meltalia.data.operation.ttqueue;

// A queue consumer, known by its consumer group.
public class QueueConsumer {
  private final long groupId;

  public QueueConsumer(long groupId) {
    this.groupId = groupId;
  }

  public long getGroupId() {
    return groupId;
  }
}
