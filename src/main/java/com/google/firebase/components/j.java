/*
 * Builds the component container: one list holds the event bus, every registrar's components and
 * any extra components, and passes through a$1.a before it is frozen. Each type a component lists
 * is mapped to one shared n provider. Dependencies are checked only after all providers exist, and
 * any dependency whose b() is true but has no provider throws MissingDependencyException. b(Class)
 * looks providers up. a(boolean) calls the inherited a(Class) for the chosen components and then
 * lets the event bus replay its held events.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class j extends f
{
  private final List<a<?>> components;
  private final Map<Class<?>, n<?>> providers = new HashMap();
  private final l eventBus;

  public j(Executor executor, Iterable<d> registrars, a<?>... extraComponents)
  {
    this.eventBus = new l(executor);
    ArrayList componentList = new ArrayList();
    // Puts the event bus into the list ahead of the registrar components, together with l and the
    // two event interfaces it implements.
    componentList.add(a.a(this.eventBus, l.class, com.google.firebase.b.d.class, com.google.firebase.b.c.class));
    Iterator registrarIterator = registrars.iterator();
    while (registrarIterator.hasNext())
      componentList.addAll(((d)registrarIterator.next()).getComponents());
    Collections.addAll(componentList, extraComponents);
    this.components = Collections.unmodifiableList(a$1.a(componentList));
    Iterator componentIterator = this.components.iterator();
    // Every provider must be registered before validateDependencies() runs, or a dependency on a
    // component later in the list would be reported missing.
    while (componentIterator.hasNext())
      register((a)componentIterator.next());
    validateDependencies();
  }

  private void validateDependencies()
  {
    Iterator componentIterator = this.components.iterator();
    while (componentIterator.hasNext())
    {
      a component = (a)componentIterator.next();
      Iterator dependencyIterator = component.b().iterator();
      while (dependencyIterator.hasNext())
      {
        e dependency = (e)dependencyIterator.next();
        if ((dependency.b()) && (!this.providers.containsKey(dependency.a())))
          throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
      }
    }
  }

  private <T> void register(a<T> component)
  {
    // All types of one component map to this same n object; a later component listing a type
    // already present replaces the earlier mapping.
    n provider = new n(component.c(), new p(component, this));
    Iterator typeIterator = component.a().iterator();
    while (typeIterator.hasNext())
      this.providers.put((Class)typeIterator.next(), provider);
  }

  @Override
  public final <T> com.google.firebase.c.a<T> b(Class<T> anInterface)
  {
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // Yields null for a type that no component listed.
    return (com.google.firebase.c.a)this.providers.get(anInterface);
  }

  public final void a(boolean eager)
  {
    Iterator componentIterator = this.components.iterator();
    while (componentIterator.hasNext())
    {
      a component = (a)componentIterator.next();
      // A component is picked when e() is true, or when f() is true and eager is set; only the
      // first type from its a() is passed on, so a() must not be empty.
      if ((component.e()) || ((component.f()) && (eager)))
        a((Class)component.a().iterator().next());
    }
    // Runs last, so events published while the components above were touched are delivered only
    // now.
    this.eventBus.a();
  }
}
