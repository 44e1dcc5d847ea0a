package org.dalbevo.centrallookup;

import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * The lookup that the application's modules share to pass events to each other.
 */
public class CentralLookup extends AbstractLookup {
	private static final CentralLookup DEFAULT = new CentralLookup(new InstanceContent());
	private final InstanceContent content;

	private CentralLookup(InstanceContent content) {
		super(content);
		this.content = content;
	}

	/**
	 * Always the same instance, so whatever one module adds here reaches every listener on any
	 * result of it.
	 */
	public static CentralLookup getDefault() {
		return DEFAULT;
	}

	public void add(Object instance) {
		content.add(instance);
	}

	public void remove(Object instance) {
		content.remove(instance);
	}
}
