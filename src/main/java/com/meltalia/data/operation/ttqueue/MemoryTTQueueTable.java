/*
 * Keeps every queue in a map keyed by name bytes, and each queue keeps its entries ordered by an
 * id that only counts up. Dequeue scans entries in id order and returns the first one the group
 * has not acked, whose write pointer the reader sees and whose invalidation it does not see; it
 * marks nothing, so it returns the same entry until that entry is acked. Ack and unack add and
 * remove the group in a per-entry set, and finalize removes an entry once enough distinct groups
 * have finalized it. Every public method is synchronized, so the private helpers and the plain
 * HashMap and TreeMaps run under that lock.
 */
package com.meltalia.data.operation.ttqueue;

import com.meltalia.api.data.OperationException;
import com.meltalia.data.table.ReadPointer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

// A thread safe TTQueueTable that holds every queue in memory.
public class MemoryTTQueueTable implements TTQueueTable {

  // One entry of a queue: its value, write pointers and groups.
  private static class QueueEntry {
    final long id;
    final byte[] value;
    final long writePointer;
    /**
     * Null until invalidate is called; a later invalidate overwrites the earlier pointer.
     */
    Long invalidPointer;
    /**
     * Sets of group ids, so repeated calls by one group count once.
     */
    final Set<Long> acked = new TreeSet<>();
    final Set<Long> finalized = new TreeSet<>();

    QueueEntry(long id, byte[] value, long writePointer) {
      this.id = id;
      this.value = value;
      this.writePointer = writePointer;
    }
  }

  // One queue: its entries by id and its last entry and group ids.
  private static class Queue {
    final TreeMap<Long, QueueEntry> entries = new TreeMap<>();
    /**
     * Not lowered when entries are removed, so ids are never reused until clear drops the whole
     * queue.
     */
    long lastEntryId;
    long lastGroupId;
  }

  /**
   * ByteBuffer equals and hashCode compare contents, so two arrays holding the same bytes name the
   * same queue.
   */
  private final Map<ByteBuffer, Queue> queues = new HashMap<>();

  private Queue queue(byte[] queueName) {
    // The name is cloned so a caller changing its array later cannot alter the key. Every lookup
    // creates the queue if it is absent, reads included.
    return queues.computeIfAbsent(ByteBuffer.wrap(queueName.clone()),
        name -> new Queue());
  }

  private QueueEntry entry(byte[] queueName, long entryId)
      throws OperationException {
    QueueEntry entry = queue(queueName).entries.get(entryId);
    if (entry == null) {
      throw new OperationException("Queue " + new String(queueName)
          + " holds no entry " + entryId);
    }
    return entry;
  }

  @Override
  public synchronized EnqueueResult enqueue(final byte[] queueName,
      final byte[] value, final long writePointer) {
    Queue queue = queue(queueName);
    // Pre-increment makes the first id 1.
    long id = ++queue.lastEntryId;
    queue.entries.put(id, new QueueEntry(id, value, writePointer));
    return new EnqueueResult(new QueueEntryPointer(id));
  }

  @Override
  public synchronized void invalidate(byte[] queueName,
      QueueEntryPointer entryPointer, long writePointer)
      throws OperationException {
    entry(queueName, entryPointer.getEntryId()).invalidPointer = writePointer;
  }

  @Override
  public synchronized DequeueResult dequeue(final byte[] queueName,
      final QueueConsumer consumer, final QueueConfig config,
      final ReadPointer readPointer) {
    // Records whether an unacked entry was skipped only for visibility, to choose RETRY over
    // EMPTY.
    boolean invisible = false;
    for (QueueEntry entry : queue(queueName).entries.values()) {
      // A control dequeue skips all three checks and returns the lowest id present.
      if (!config.isControlDequeue()) {
        // The ack check comes first, so an acked entry that is still invisible does not cause
        // RETRY.
        if (entry.acked.contains(consumer.getGroupId())) {
          continue;
        }
        if (!readPointer.isVisible(entry.writePointer)) {
          invisible = true;
          continue;
        }
        if (entry.invalidPointer != null
            && readPointer.isVisible(entry.invalidPointer)) {
          continue;
        }
      }
      return new DequeueResult(DequeueResult.Status.SUCCESS,
          new QueueEntryPointer(entry.id), entry.value);
    }
    // Example: a single entry at write pointer 5, read with w < 5, is skipped as invisible and
    // gives RETRY. An entry skipped only for ack or invalidation gives EMPTY.
    return new DequeueResult(invisible ? DequeueResult.Status.RETRY
        : DequeueResult.Status.EMPTY);
  }

  @Override
  public synchronized void ack(byte[] queueName,
      QueueEntryPointer entryPointer, QueueConsumer consumer)
      throws OperationException {
    entry(queueName, entryPointer.getEntryId()).acked
        .add(consumer.getGroupId());
  }

  @Override
  public synchronized void finalize(byte[] queueName,
      QueueEntryPointer entryPointer, QueueConsumer consumer,
      int totalNumGroups) throws OperationException {
    QueueEntry entry = entry(queueName, entryPointer.getEntryId());
    entry.finalized.add(consumer.getGroupId());
    // With totalNumGroups of 2, the first group's finalize keeps the entry and the second removes
    // it. Zero or less removes it on the first call.
    if (entry.finalized.size() >= totalNumGroups) {
      queue(queueName).entries.remove(entry.id);
    }
  }

  @Override
  public synchronized void unack(byte[] queueName,
      QueueEntryPointer entryPointer, QueueConsumer consumer)
      throws OperationException {
    entry(queueName, entryPointer.getEntryId()).acked
        .remove(consumer.getGroupId());
  }

  @Override
  public synchronized long getGroupID(byte[] queueName) {
    // Counted per queue from 1; a new queue name starts again at 1.
    return ++queue(queueName).lastGroupId;
  }

  @Override
  public synchronized QueueAdmin.QueueInfo getQueueInfo(byte[] queueName) {
    return new QueueAdmin.QueueInfo(queue(queueName).entries.size());
  }

  @Override
  public synchronized void clear() {
    queues.clear();
  }

  @Override
  public synchronized String getGroupInfo(byte[] queueName, int groupId) {
    // The cast boxes to Long; an Integer would never equal the Long ids in the set. The ids are
    // listed in entry order.
    return "group " + groupId + " acked " + queue(queueName).entries.values()
        .stream().filter(entry -> entry.acked.contains((long) groupId))
        .map(entry -> entry.id).toList();
  }

  @Override
  public synchronized String getEntryInfo(byte[] queueName, long entryId)
      throws OperationException {
    QueueEntry entry = entry(queueName, entryId);
    // invalidPointer prints as null when the entry was never invalidated; the sets print in
    // ascending order.
    return "entry " + entryId + " writePointer " + entry.writePointer
        + " invalidPointer " + entry.invalidPointer + " acked " + entry.acked
        + " finalized " + entry.finalized;
  }
}
