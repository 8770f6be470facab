package unnamed;

/**
 * Loader thread started by MainCanvas: sprite sheets queue the ids of images that are not in
 * Sprite.imageCache yet, and the thread loads them one by one into the cache.
 */
public final class ResourceManager implements Runnable {
	/**
	 * One shared loader; getInstance creates it on first call.
	 */
	private static ResourceManager instance;
	public Thread thread;
	/** Image ids waiting to be loaded (key and value are the id). */
	public Dictionary pendingImages = new Dictionary();

	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public final void run() {
		while (this.thread != null) {
			int id = 0;
			// The lock is held only while one id is taken, so the image loads without holding it.
			synchronized (this.pendingImages) {
				if (this.pendingImages.size() > 0) {
					id = this.pendingImages.firstKey();
					this.pendingImages.remove(id);
				}
			}
			// An id of 0 means the queue was empty, so image id 0 is never loaded.
			if (id != 0) {
				try {
					Sprite.getImage(id);
				} catch (Exception e) {
					System.out.println("image:" + id + " " + e);
				}
				continue;
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
