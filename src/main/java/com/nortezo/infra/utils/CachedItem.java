package com.nortezo.infra.utils;

public class CachedItem
	{
		private Object obj;

		// indication for the cached heap size
		private int size;

		// indication for the last access time
		private long numOfAccessed;

		public CachedItem(Object i_obj, int i_size)
		{
			this.obj = i_obj;
			this.size = i_size;
			this.numOfAccessed = 1;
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

		public long getNumOfAccessed()
		{
			return numOfAccessed;
		}

		public long updateAccessed()
		{
			// numOfAccessed holds the last access time in milliseconds; 1 marks an item not read
			// since insert or reset.
			return numOfAccessed = System.currentTimeMillis();
		}

		public void resetNumOfAccessed()
		{
			numOfAccessed = 1;
		}
	}
