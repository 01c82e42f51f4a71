package com.nortezo.infra.utils;

public class CachedItem
	{
		private Object obj;

		// indication for the cached heap size
		private int size;

		// indication for the last access time
		private long lastAccessed;

		public CachedItem(Object i_obj, int i_size)
		{
			this.obj = i_obj;
			this.size = i_size;
			this.lastAccessed = 1;
		}

		public Object getObject()
		{
			return obj;
		}

		public void setObject(Object i_obj)
		{
			obj = i_obj;
		}

		public int getSize()
		{
			return size;
		}

		public void setSize(int i_size)
		{
			size = i_size;
		}

		public long getLastAccessed()
		{
			return lastAccessed;
		}

		public long updateAccessed()
		{
			// The last access time in milliseconds; 1 marks an item not read since insert or
			// reset.
			return lastAccessed = System.currentTimeMillis();
		}

		public void resetLastAccessed()
		{
			lastAccessed = 1;
		}
	}
