// Stand-in for the Firebase component runtime's event delivery task (com.google.firebase.components.m),
// written from its call in l.java.
package com.google.firebase.components;

import java.util.Map;

final class m
  implements Runnable
{
  private final Map.Entry entry;
  private final com.google.firebase.b.a event;

  private m(Map.Entry entry, com.google.firebase.b.a event)
  {
    this.entry = entry;
    this.event = event;
  }

  /**
   * A task that hands the event to the handler stored as the entry's key.
   */
  public static Runnable a(Map.Entry entry, com.google.firebase.b.a event)
  {
    return new m(entry, event);
  }

  @Override
  public final void run()
  {
    l.deliver(this.entry, this.event);
  }
}
