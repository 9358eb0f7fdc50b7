/*
 * Callback through which a colour list asks its owner to refresh the adapter.
 */
package au.com.nornenor.ijazeera;

/**
 * Told when a colour list has changed, so that it can refresh its adapter.
 */
public interface ColourListUpdater {
	void updateAdapter();
}
