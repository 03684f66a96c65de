package com.meltalia.data.operation.ttqueue;

import com.meltalia.api.data.OperationException;
import com.meltalia.data.table.ReadPointer;

/**
 * Interface for raw access to TTQueue storage.  A TTQueue abstracts and manages
 * an individual logical queue, tracking enqueue and dequeue pointers, enforcing
 * consumer grouping and partitioning, and performing eviction.  A TTQueue uses
 * a backing store that provides raw operations like the ones supported in this
 * interface.
 *
 * The TTQueue is responsible for defining and using this storage in a way that
 * satisfies all API requirements and provides correctness and good performance.
 *
 * IMPORTANT: Implementations must be thread safe!
 */
public interface TTQueueTable {

  /**
   * Enqueues the specified data into the specified queue with the specified
   * write pointer.
   *
   * Implementation should guarantee that the data is not visible before the
   * writePointer is committed.  This can be done at the row or cell-level
   * using timestamps, or some other means.
   *
   * Implementation should leave <code>enqueuePointer</code> unchanged, this
   * will be incremented by the TTQueue.
   *
   * @param queueName name of the queue
   * @param value data to enqueue
   * @param writePointer write pointer
   * @return an EnqueueResult
   * @throws OperationException if an error occurs
   */
  public EnqueueResult enqueue(final byte[] queueName,
          final byte[] value, final long writePointer)
      throws OperationException;

  /**
   * Invalidate the specified queue entry.  TTQueueTable must return results
   * relative to the specified write pointer so engine can preserve or discard
   * this invalidate as necessary.
   * @param queueName name of the queue
   * @param entryPointer id of the queue entry to invalidate
   * @param writePointer write pointer
   * @throws OperationException if an error occurs
   */
  public void invalidate(byte[] queueName, QueueEntryPointer entryPointer,
      long writePointer) throws OperationException;

  /**
   * Dequeues from the specified queue.
   *
   * If the last entry processed by this group, or an entry before that, is
   * visible based on the specified read pointer (
   * {@link ReadPointer#isVisible(long)}), then the next entry visible (if one
   * exists) should be dequeued and returned.  The application will take action
   * based on the returned DequeueResult and commit the logical dequeue or retry
   * with this logic as necessary.
   *
   * If the last entry processed by this group is not visible based on the
   * specified read pointer, then the last entry processed should be queried by
   * the specified read pointer and returned if it still exists.
   *
   * This logic ensures correct dequeueing in the presence of multiple readers,
   * overlapping active transactions, dequeue rollbacks, and number of other
   * data management situations (active transaction recovery by TTQueue, leaky
   * transactions, multiple consumer groups each processing entries at
   * different times/rates, etc).
   *
   * State on each entry does not keep track of whether an entry has been
   * dequeued or not and which consumers have processed which entries.  That
   * must be determined and preserved entirely at the TTQueue level.  Backing
   * store must be able to return entries by their position in the queue.
   *
   * For control dequeues (getting the size, etc), no transaction logic or
   * queue entry state (dequeue and invalid) should need to be checked.
   * {@link QueueConfig} will indicate when this is a control dequeue.
   *
   * @param queueName name of the queue
   * @param consumer state information needed to determine what to dequeue
   * @param config config for this queue operation
   * @param readPointer read pointer for visibility of entries
   * @return DequeueResults (either Empty, Success, or Retry)
   * @throws OperationException if an error occurs
   */
  public DequeueResult dequeue(final byte[] queueName,
      final QueueConsumer consumer, final QueueConfig config,
      final ReadPointer readPointer) throws OperationException;

  /**
   * Acknowledge the specified queue entry in the context of the specified
   * QueueConsumer.  This is getting called because an operation has been
   * successfully committed.  Implementation must add queueEntryId to list of
   * processed entries by the specified QueueConsumer.
   * @param queueName name of the queue
   * @param entryPointer the entry for which to ack
   * @param consumer the queue consumer
   * @throws OperationException if an error occurs
   */
  public void ack(byte[] queueName, QueueEntryPointer entryPointer,
          QueueConsumer consumer) throws OperationException;

  /**
   * Finalize the specified queue entry in the context of the specified
   * QueueConsumer.  The queue entry has been processed and acked already.
   * @param queueName name of the queue
   * @param entryPointer the entry to finalize
   * @param consumer the queue consumer
   * @param totalNumGroups total number of consumer groups
   * @throws OperationException if an error occurs
   */
  public void finalize(byte[] queueName, QueueEntryPointer entryPointer,
      QueueConsumer consumer, int totalNumGroups) throws OperationException;

  /**
   * Unacknowledge the specified queue entry in the context of the specified
   * QueueConsumer.  This is getting called because an operation has been
   * rolled back.
   * @param queueName name of the queue
   * @param entryPointer id of the queue entry for which to unack
   * @param consumer the queue consumer
   * @throws OperationException if an error occurs
   */
  public void unack(byte[] queueName, QueueEntryPointer entryPointer,
          QueueConsumer consumer) throws OperationException;

  /**
   * Gets the next group ID to assign to a Queue Consumer.
   * @param queueName name of the queue
   * @return the next group ID
   * @throws OperationException if an error occurs
   */
  public long getGroupID(byte[] queueName) throws OperationException;

  /**
   * Gets the queue size information for the specified queue.
   *
   * @param queueName name of the queue
   * @return a QueueInfo
   * @throws OperationException if an error occurs
   */
  public QueueAdmin.QueueInfo getQueueInfo(byte[] queueName)
      throws OperationException;

  /**
   * Clears all queue storage.
   * @throws OperationException if an error occurs
   */
  public void clear() throws OperationException;

  /**
   * Returns the debug info for the specified consumer group id.
   *
   * @param queueName name of the queue
   * @param groupId a consumer group id
   * @return a String
   */
  public String getGroupInfo(byte[] queueName, int groupId)
      throws OperationException;

  /**
   * Returns the debug info for the specified queue entry id.
   *
   * @param queueName name of the queue
   * @param entryId a queue entry id
   * @return a String
   */
  public String getEntryInfo(byte[] queueName, long entryId)
      throws OperationException;
}
