/*
 * Stores each command-line argument as a queue entry, with write pointers counting up from 1, and
 * then drains the queue as one consumer group. Each pass dequeues the lowest entry, prints its id
 * and value, acks it for the group, and finalizes it. With no arguments the loop never runs, and
 * the program prints "EMPTY, size 0".
 */
import com.meltalia.data.operation.ttqueue.*;

// Plays the TTQueue over a MemoryTTQueueTable: enqueues each argument, then
// dequeues, acks and finalizes every entry until the queue is empty.
public class QueueExample {
  public static void main(String[] args) throws Exception {
    TTQueueTable table = new MemoryTTQueueTable();
    byte[] queueName = "example".getBytes();
    for (int i = 0; i < args.length; i++) {
      table.enqueue(queueName, args[i].getBytes(), i + 1);
    }
    // The queue is fresh, so this group id is 1.
    QueueConsumer consumer = new QueueConsumer(table.getGroupID(queueName));
    QueueConfig config = new QueueConfig(false);
    DequeueResult result;
    while ((result = table.dequeue(queueName, consumer, config,
        writePointer -> true)).getStatus() == DequeueResult.Status.SUCCESS) {
      QueueEntryPointer entryPointer = result.getEntryPointer();
      System.out.println(entryPointer.getEntryId() + " "
          + new String(result.getValue()));
      table.ack(queueName, entryPointer, consumer);
      // One group in total, so this finalize removes the entry, and the next dequeue moves on to
      // the following id.
      table.finalize(queueName, entryPointer, consumer, 1);
    }
    System.out.println(result.getStatus() + ", size "
        + table.getQueueInfo(queueName).getSize());
  }
}
