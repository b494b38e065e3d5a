/*
 * Empty Job subclass with no data; only its class identifies it.
 */
package miui.upnp.utils.worker.serial;

import miui.upnp.utils.worker.Job;

public class JobStop extends Job {
}
