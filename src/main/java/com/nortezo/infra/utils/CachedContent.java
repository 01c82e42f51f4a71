package com.nortezo.infra.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	Container for the cached content, which constant priority assigned
 *
 */
public class CachedContent {
	/**
	 * Marker telling removeContentByPosition to take the tail element of a queue.
	 */
	private static final int LAST_ITEM = Integer.MAX_VALUE;
	/**
	 * Limit of 5,120,000 in whatever units callers pass as size; only the sizes given to insert
	 * are counted.
	 */
	private static final long MAX_HEAP_USAGE = 5120 * 1000;
	private Hashtable<String, CachedItem> contentIdHashtable; // container for
																// the cached
																// objects

	// assigned by their priority
	@SuppressWarnings("unchecked")
	private Vector<String>[] contentPriorityManager;
	private long cachedHeapSize = 0;
	int prioritiesQueuesNumber; // Number of the priority queues.
	private Object syncObj;

	/**
	 * Constructor for CachedContent
	 * 
	 * @param i_prioritiesQueuesNumber
	 *            - Number of priorities queues
	 */
	public CachedContent(int i_prioritiesQueuesNumber) {
		prioritiesQueuesNumber = i_prioritiesQueuesNumber;
		syncObj = new Object();
		init();
	}

	/**
	 * Initialize the containers.
	 */
	@SuppressWarnings("unchecked")
	public void init() {
		synchronized (syncObj) {
			// reset the heap size
			cachedHeapSize = 0;

			// reset the containers.
			if (contentIdHashtable == null)
				contentIdHashtable = new Hashtable();
			else
				contentIdHashtable.clear();
			// The queue count is fixed at construction; init only replaces the queues, it never
			// changes how many there are.
			contentPriorityManager = new Vector[prioritiesQueuesNumber];

			for (int i = 0; i < contentPriorityManager.length; i++)
				contentPriorityManager[i] = new Vector();
		}
		// Runs after the lock is released; gc and yield are hints only.
		System.gc();
		Thread.yield();
	}

	/********************************************************************************************
	 * Insert item to the cache
	 ********************************************************************************************/
	/**
	 * Inserts content to the cache(blocking method).
	 * 
	 * @param i_contentKey
	 *            - The content id.
	 * @param i_contentObject
	 *            - The content object.
	 * @param i_priorityNum
	 *            - The priority of the content.
	 * @return true The content inserted successfully.
	 */
	public boolean insert(String i_contentKey, Object i_contentObject,
			int i_priorityNum) {
		synchronized (syncObj) {
			return insert(i_contentKey, i_contentObject, i_priorityNum,
					0);
		}
	}

	public boolean insert(String i_contentKey, Object i_contentObject,
			int i_priorityNum, int size) {
		synchronized (syncObj) {
			// Removing any old entry first makes a reinsert replace the item and frees its size
			// before the memory check.
			removeContentByKey(i_contentKey);

			int priorityC, priorityLastRemove;

			// Priorities at or above the queue count go to the last queue.
			priorityC = (i_priorityNum < contentPriorityManager.length) ? i_priorityNum
					: contentPriorityManager.length - 1;
			priorityLastRemove = contentPriorityManager.length - 1;
			boolean bIsInsertFailed = true;

			// Evict items, starting from the last queue, until the new content fits.
			while (bIsInsertFailed) {
				// On a failed add, drop the tail of the current eviction queue; once that queue is
				// empty, move one queue toward index 0. The loop ends when the add succeeds or the
				// cache is empty, so an item larger than the whole limit is never stored.
				if (!addContent(i_contentKey, i_contentObject, priorityC, size))
					if (contentIdHashtable.size() > 0)
						if (contentPriorityManager[priorityLastRemove].size() > 0)
							removeContentByPosition(LAST_ITEM,
									priorityLastRemove);
						else if (priorityLastRemove - 1 > 0)
							priorityLastRemove--;
						else
							priorityLastRemove = 0;
					else
						bIsInsertFailed = false;
				else
					bIsInsertFailed = false;
			}

			// The loop also ends when nothing is left to evict, so this reports whether the key
			// was actually stored.
			return isExist(i_contentKey);
		}
	}

	private void removeContentByPosition(int contentPosition,
			int i_contentPriorityManagerID) {
		synchronized (syncObj) {
			Vector<String> v = contentPriorityManager[i_contentPriorityManagerID];
			String contentKey = v
					.elementAt((contentPosition == LAST_ITEM) ? v.size() - 1
							: contentPosition);
			v.removeElementAt((contentPosition == LAST_ITEM) ? v.size() - 1
					: contentPosition);

			// Queue entry and table entry go together, keeping cachedHeapSize equal to the sum of
			// stored sizes.
			cachedHeapSize -= contentIdHashtable.remove(contentKey).getSize();
			System.gc();
		}
	}

	public boolean removeContentByKey(String contentKey) {
		synchronized (syncObj) {
			boolean isFound = false;

			if (isExist(contentKey)) {
				for(int i=0;i<contentPriorityManager.length;i++)
					for (int j = 0; j < contentPriorityManager[i]
							.size(); j++) {
							String  tempKey = contentPriorityManager[i].elementAt(j);
							if(tempKey.equals(contentKey))
							{
								isFound = true;
								contentPriorityManager[i].removeElementAt(j);
								// Step back so the element shifted into slot j is checked as well.
								j--;
							}
					}
				if(isFound)
					cachedHeapSize -= contentIdHashtable.remove(contentKey).getSize();
				System.gc();
			}

			return isFound;
		}
	}

	/**
	 * Adds content to the cache. Content key (i_contentKey) have to be unique
	 * 
	 * @param i_contentKey
	 *            - Key value for the content.
	 * @param i_contentObject
	 *            The content that saved in the cash memory.
	 * @param i_priorityNum
	 *            Priority of the content to save.
	 * @return true if the content successfully inserted, otherwise false
	 */
	private boolean addContent(String i_contentKey, Object i_contentObject,
			int i_priorityNum, int size) {
		synchronized (syncObj) {
			boolean isMemory = isMemory(size);

			if (isMemory) {
				CachedItem ci = new CachedItem(i_contentObject, size);
				contentIdHashtable.put(i_contentKey, ci);
				cachedHeapSize += size;
				contentPriorityManager[i_priorityNum].addElement(i_contentKey);
			}

			return isMemory;
		}
	}

	/**
	 * Obtain item from the cache if exist. If found, the cached item's last
	 * access time will be updated.
	 * 
	 * @param i_contentKey
	 * @param i_priorityNum
	 * @return the cached object, null otherwise
	 */
	public Object getContent(String i_contentKey, int i_priorityNum) {
		Object obj = null;

		synchronized (syncObj) {
			if (isExist(i_contentKey)) {
				CachedItem ci = contentIdHashtable
						.get(i_contentKey);
				// Stores the current time, which updateContentOrder compares.
				ci.updateAccessed();
				updateContentOrder(i_contentKey, i_priorityNum);

				obj = ci.getObject();
			}
		}
		return obj;
	}

	/********************************************************************************************
	 * Supply status for the cache
	 ********************************************************************************************/
	/**
	 * checks if the item exist in the cache
	 * 
	 * @param i_contentKey
	 * @return true if the key is cached
	 */
	public boolean isExist(String i_contentKey) {
		synchronized (syncObj) {
			return (contentIdHashtable.containsKey(i_contentKey));
		}
	}

	private boolean isMemory(int size) {
		synchronized (syncObj) {
			// Strict check: 5,119,000 stored plus a size of 1,000 reaches 5,120,000 and is
			// rejected.
			return (MAX_HEAP_USAGE > (cachedHeapSize + size));
		}
	}

	/**
	 * Searches the position of the element according to priority and last
	 * access. The priority of the element is strongest. So if the element is
	 * appeared in several priorities, it's change its priority and set in the
	 * new queue.
	 * 
	 * @param i_contentKey
	 *            Content id.
	 * @param i_priorityNum
	 *            The priority of the content.
	 */
	private void updateContentOrder(String i_contentKey, int i_priorityNum) {
		synchronized (syncObj) {
			long contentAccessed = contentIdHashtable
					.get(i_contentKey).getLastAccessed();

			// Number of the priority queue.
			for (int i = 0; i < contentPriorityManager.length; i++) {
				// Position of the item in the queue.
				int pos = 0;

				// Iterate on each item in the priority queue to find the
				// position of the content.
				for (int j = 0; j < contentPriorityManager[i].size(); j++) {
					String tempKey = contentPriorityManager[i]
							.elementAt(j);
					CachedItem ci = contentIdHashtable
							.get(tempKey);

					if (pos < 0) {
						if (ci.getLastAccessed() < contentAccessed)
							pos = j;
					}

					if (tempKey.equals(i_contentKey)) {
						if (pos >= 0) {
							contentPriorityManager[i].removeElementAt(j);
							// Moves the key to position pos (the front) of its queue, or of queue
							// i_priorityNum when that index is lower. A read can raise an item's
							// priority but never lower it, and eviction takes from queue tails.
							contentPriorityManager[(i_priorityNum < i) ? i_priorityNum
									: i].insertElementAt(tempKey, pos);
						}
						return;
					}

				}
			}
		}
	}

	/**
	 * Clear of cached data. This method free the memory and reset the arrays.
	 */
	public void clearCachedContent() {
		init();
	}

	public void resetCachedContentLastAccessed() {
		synchronized (syncObj) {
			for (Enumeration<CachedItem> e = contentIdHashtable.elements(); e
					.hasMoreElements();) {
				e.nextElement().resetLastAccessed();
			}
		}

	}

}
