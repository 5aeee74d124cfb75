package unnamed;

/**
 * Called once the splash screen's loading has finished.
 */
public interface LoadCallback {
	void onCallback();
}
