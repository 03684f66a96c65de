/*
 * MemoryTTQueueTable asks it about entry write pointers and invalidation pointers; tests supply
 * lambdas.
 */
package com.meltalia.data.table;

// Decides which write pointers a reader sees; the transaction engine hands it in.
public interface ReadPointer {
  public boolean isVisible(long txid);
}
