package org.dalbevo.centrallookup;

import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.LookupListener;

/**
 * Attaches a listener to the central lookup's result for one class.
 */
public class CentralLookupListener<T> {
	private final LookupListener listener;
	private final Lookup.Result<T> result;

	public CentralLookupListener(LookupListener listener, Class<T> type) {
		this.listener = listener;
		// The result is taken once, so every later attach and read works on this same result.
		this.result = CentralLookup.getDefault().lookupResult(type);
	}

	/**
	 * Removing first lets this be called again without attaching the listener twice, so each
	 * change fires it once.
	 */
	public void removeAndAttachListener() {
		result.removeLookupListener(listener);
		result.addLookupListener(listener);
		// A result fires only after its instances have been asked for once.
		result.allInstances();
	}

	public Collection<? extends T> allInstances() {
		return result.allInstances();
	}
}
