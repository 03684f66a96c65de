/*
 * Holds queue admin types; QueueInfo's size counts the entries a queue still holds, so finalized
 * entries drop out.
 */
package com.meltalia.data.operation.ttqueue;

// Holds the queue administration types.
public class QueueAdmin {
  // The size information of a queue.
  public static class QueueInfo {
    private final long size;

    public QueueInfo(long size) {
      this.size = size;
    }

    public long getSize() {
      return size;
    }
  }
}
