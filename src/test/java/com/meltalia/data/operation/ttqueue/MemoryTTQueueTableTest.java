/*
 * Drives one queue "q" through a fresh MemoryTTQueueTable per test, using lambdas as read pointers
 * to pick which write pointers are visible. The tests cover the RETRY, EMPTY and SUCCESS outcomes,
 * per-group acks, control dequeue, invalidation visibility, eviction by finalize, group id
 * counters, clear, and the debug text.
 */
package com.meltalia.data.operation.ttqueue;

import static com.meltalia.data.operation.ttqueue.DequeueResult.Status.*;
import static org.junit.Assert.*;

import com.meltalia.api.data.OperationException;
import com.meltalia.data.table.ReadPointer;
import org.junit.Test;

// Tests MemoryTTQueueTable through the calls a TTQueue makes.
public class MemoryTTQueueTableTest {
  private final TTQueueTable table = new MemoryTTQueueTable();
  private final byte[] q = "q".getBytes();
  private final QueueConfig normal = new QueueConfig(false);
  private final QueueConsumer group1 = new QueueConsumer(1);
  private final QueueConsumer group2 = new QueueConsumer(2);

  private DequeueResult dequeue(QueueConsumer consumer, ReadPointer pointer)
      throws OperationException {
    return table.dequeue(q, consumer, normal, pointer);
  }

  private QueueEntryPointer enqueue(long writePointer) throws Exception {
    return table.enqueue(q, "v".getBytes(), writePointer).getEntryPointer();
  }

  @Test
  public void retryUntilVisibleThenSuccessAndEmpty() throws Exception {
    assertEquals(EMPTY, dequeue(group1, w -> true).getStatus());
    enqueue(5);
    // The reader sees only pointers below 5, so the single entry is invisible and the result is
    // RETRY rather than EMPTY.
    assertEquals(RETRY, dequeue(group1, w -> w < 5).getStatus());
    DequeueResult result = dequeue(group1, w -> true);
    assertEquals(SUCCESS, result.getStatus());
    assertEquals(1, result.getEntryPointer().getEntryId());
    assertEquals("v", new String(result.getValue()));
  }

  @Test
  public void acksArePerGroupAndUnackRollsBack() throws Exception {
    QueueEntryPointer first = enqueue(1);
    enqueue(2);
    table.ack(q, first, group1);
    // Group 1 acked entry 1, so its scan skips to entry 2, while group 2 still gets entry 1.
    assertEquals(2, dequeue(group1, w -> true).getEntryPointer().getEntryId());
    assertEquals(1, dequeue(group2, w -> true).getEntryPointer().getEntryId());
    table.unack(q, first, group1);
    assertEquals(1, dequeue(group1, w -> true).getEntryPointer().getEntryId());
  }

  @Test
  public void controlDequeueIgnoresVisibilityAcksAndInvalidation()
      throws Exception {
    QueueEntryPointer entry = enqueue(9);
    table.ack(q, entry, group1);
    table.invalidate(q, entry, 1);
    // A reader that sees nothing still succeeds, because control dequeue bypasses every check.
    assertEquals(SUCCESS, table.dequeue(q, group1, new QueueConfig(true),
        w -> false).getStatus());
  }

  @Test
  public void invalidationCountsOnlyOnceVisible() throws Exception {
    table.invalidate(q, enqueue(1), 7);
    // The invalidation at 7 is not yet visible, so the entry is still served.
    assertEquals(SUCCESS, dequeue(group1, w -> w < 7).getStatus());
    // Now the invalidation is visible and the entry is skipped without being invisible, so the
    // result is EMPTY, not RETRY.
    assertEquals(EMPTY, dequeue(group1, w -> true).getStatus());
  }

  @Test
  public void finalizeEvictsAfterAllGroups() throws Exception {
    QueueEntryPointer entry = enqueue(1);
    table.finalize(q, entry, group1, 2);
    assertEquals(1, table.getQueueInfo(q).getSize());
    table.finalize(q, entry, group2, 2);
    assertEquals(0, table.getQueueInfo(q).getSize());
    // Once evicted, the entry id is unknown, so ack throws.
    assertThrows(OperationException.class, () -> table.ack(q, entry, group1));
  }

  @Test
  public void groupIdsCountUpPerQueue() throws Exception {
    assertEquals(1, table.getGroupID(q));
    assertEquals(2, table.getGroupID(q));
    // A different queue name has its own counter.
    assertEquals(1, table.getGroupID("other".getBytes()));
  }

  @Test
  public void clearDropsEveryQueue() throws Exception {
    enqueue(1);
    table.clear();
    assertEquals(0, table.getQueueInfo(q).getSize());
    // clear dropped the queue together with its id counter, so ids restart at 1.
    assertEquals(1, enqueue(2).getEntryId());
  }

  @Test
  public void debugLines() throws Exception {
    QueueEntryPointer entry = enqueue(3);
    table.ack(q, entry, group2);
    table.invalidate(q, entry, 4);
    assertEquals("group 2 acked [1]", table.getGroupInfo(q, 2));
    // The pointers, ack set and empty finalized set print in the format getEntryInfo builds.
    assertEquals("entry 1 writePointer 3 invalidPointer 4 acked [2] finalized []",
        table.getEntryInfo(q, 1));
  }
}
