/*
 * Event bus keeping, per event type, a ConcurrentHashMap from handler to the executor it runs on.
 * Events published before a() is called are held in pendingEvents. a() takes that queue under the
 * lock, sets it to null and republishes each held event, so later events dispatch at once.
 * Dispatch finds the handlers for event.a() and submits one task per handler to that handler's
 * executor. Registering without an executor uses the one given to the constructor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class l
  implements com.google.firebase.b.c, com.google.firebase.b.d
{
  private final Executor defaultExecutor;
  private Queue<com.google.firebase.b.a<?>> pendingEvents = new ArrayDeque();
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b<Object>, Executor>> handlerMap = new HashMap();

  l(Executor executor)
  {
    this.defaultExecutor = executor;
  }

  private synchronized Set<Map.Entry<com.google.firebase.b.b<Object>, Executor>> getHandlers(com.google.firebase.b.a<?> event)
  {
    Map handlers = this.handlerMap.get(event.a());
    if (handlers == null)
      return Collections.emptySet();
    return handlers.entrySet();
  }

  public void a(com.google.firebase.b.a<?> event)
  {
    Preconditions.checkNotNull(event);
    synchronized (this)
    {
      if (this.pendingEvents != null)
      {
        this.pendingEvents.add(event);
        return;
      }
    }
    // Iterates outside the lock over a live view of a ConcurrentHashMap, which tolerates handlers
    // added for this type meanwhile.
    Iterator handlerIterator = getHandlers(event).iterator();
    while (handlerIterator.hasNext())
    {
      Map.Entry handlerEntry = (Map.Entry)handlerIterator.next();
      ((Executor)handlerEntry.getValue()).execute(m.a(handlerEntry, event));
    }
  }

  // Hands the event to the handler stored as the entry's key.
  static void deliver(Map.Entry entry, com.google.firebase.b.a event)
  {
    ((com.google.firebase.b.b)entry.getKey()).a(event);
  }

  @Override
  public <T> void a(Class<T> type, com.google.firebase.b.b<? super T> handler)
  {
    a(type, this.defaultExecutor, handler);
  }

  public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.b.b<? super T> handler)
  {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // Registering the same handler twice for a type keeps one entry, holding the latest executor.
    if (!this.handlerMap.containsKey(type))
      this.handlerMap.put(type, new ConcurrentHashMap());
    ((ConcurrentHashMap)this.handlerMap.get(type)).put(handler, executor);
  }

  final void a()
  {
    Queue pending;
    synchronized (this)
    {
      if (this.pendingEvents != null)
      {
        pending = this.pendingEvents;
        // Nulling the queue before replay makes the replayed a(event) calls dispatch instead of
        // queuing again; a second call finds null and does nothing.
        this.pendingEvents = null;
      }
      else
      {
        pending = null;
      }
    }
    if (pending != null)
    {
      Iterator eventIterator = pending.iterator();
      while (eventIterator.hasNext())
        a((com.google.firebase.b.a)eventIterator.next());
    }
  }
}
