package jp.co.weltalin.android.yjtop.provider;

/**
 * Deletes every history row; deleteAll queues it on the background handler.
 */
final class YJADataWebHistoryStore$1 implements Runnable {
	@Override
	public void run() {
		YJADataWebHistoryStore.deleteAllForDatabase();
	}
}
