package org.renvano.internal.license.event;

import org.renvano.shaded.org.apache.ignite.internal.event.Event;

/**
 * Retrieved Events for Ignite License.
 */
public enum LicenseEvent implements Event {
    /** Fired when license applied. */
    LICENSE_APPLIED
}
