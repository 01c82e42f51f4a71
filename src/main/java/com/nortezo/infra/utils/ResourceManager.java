/*
 * Caches decoded bitmaps in one shared CachedContent under string keys, weighting each entry by an
 * estimated byte size. Bitmaps come from app resources (keyed by resource id as text), from
 * streams, or from raw bytes. getSetImageDB also writes those bytes to a private file and records
 * its name in a DataStoredGenManager, so a later call without bytes can reload the image from that
 * file. Callers reach everything through the single static instance.
 */
package com.nortezo.infra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {

	public static final int CACH_RES_TYPE_IMAGE = 0;
	public static final int CACH_RES_TYPE_FONT = 1;
	
	public static ResourceManager instance = new ResourceManager();
	public static final String RES="/";
	private CachedContent cach=new CachedContent(1);
	
	private ResourceManager(){
	
	}

	public boolean isResExist(String resKey){	
		return cach.isExist(resKey);
		
	}
	
	/**
	 * On a cache miss this decodes the resource and stores it under the id's text, so resource
	 * 2130837504 is keyed "2130837504". A failed decode throws instead of returning null.
	 */
	public Bitmap getSetCachedResImage(Resources myResources,int i_resID) throws Exception{
		Bitmap br=getSetCachedImage(Integer.toString(i_resID),null);		
		if(br==null){
			br=BitmapFactory.decodeResource(myResources,i_resID);
			if(br!=null){
				getSetCachedImage(Integer.toString(i_resID),br);															
			}else
			{
			throw new Exception("Could not load the image");
			}
		}
		
		
		return br;	
	
	
	}
	
	public Bitmap getSetCachedImage(String resName,Object o){
		return (Bitmap)getSetCachedResource(resName,o,CACH_RES_TYPE_IMAGE);	
	}
	
	
	/**
	 * With o null, returns the cached entry if the key exists. With o non-null and the image type,
	 * stores it and returns it. Every other case, including the font type, returns null.
	 */
	public Object getSetCachedResource(String resName,Object o,int type){
		
		if(cach==null) return null;
		
		
		int priority=0;
		String resKey=resName;
		if(o==null && isResExist(resKey)){
			return cach.getContent(resKey,  priority);
		}else if(o!=null){		
			switch(type){
			case CACH_RES_TYPE_IMAGE:
				Bitmap br=(Bitmap)o;
				if(br!=null){
					// size estimate: 4 bytes per pixel
					cach.insert(resKey, br, priority, (br.getHeight()*br.getWidth()*4));
				}		
				return br;
			
			
			}		
		
		}
		
		
		
		
		return null;
		
	}
	
	
	
	

	
	public Bitmap setInputStreamImage(InputStream inpStream,String resName) throws IOException{
		Bitmap br=null;
		if(inpStream!=null){
			br=BitmapFactory.decodeStream(inpStream);
			if(br!=null){
				// Inserted at priority 0 with the same width*height*4 estimate, so a 100x50 bitmap
				// weighs 20000.
				cach.insert(resName, br, 0, (br.getHeight()*br.getWidth()*4));														
			}
		}
	
		return br;
	}

	
	
	/**
	 * Writes imgData to disk only when it is given and either mustLoad is set or the name is not
	 * yet recorded. It then returns the bitmap from the cache, from imgData, or from the recorded
	 * file, caching whatever it decodes. It returns null when none of these yields a bitmap.
	 */
	public Bitmap getSetImageDB(Context ctx,DataStoredGenManager dbImages,byte[] imgData,String imageName,boolean mustLoad){

		if(imageName==null) return null;
		
		boolean iExist=dbImages.containsKey(imageName);
		
	
		
		
		
		if(imgData!=null && (mustLoad || !iExist)){
				
		
			// Keeps the text after the last slash, so "img/a/b.png" becomes "b.png". A name
			// without a slash stays whole because lastIndexOf gives -1.
			String imgName=imageName.substring(imageName.lastIndexOf("/")+1);
		
			
			FileOutputStream fos=null;
			
			try{
				fos=ctx.openFileOutput(imgName,Context.MODE_PRIVATE);
			}catch(Exception e){
				MyLog.printException(this, e, "problem at openFileOutput");
			}
			
		
		
		if(fos!=null){
		
			try{
				fos.write(imgData);
				fos.flush();
				fos.close();
				
				
				
				dbImages.update(imageName, imgName);
				
				// Drops any cached bitmap under this name so the lookup below decodes the new
				// bytes rather than returning the old image.
				cach.removeContentByKey(imageName);

				
				}
			catch(IOException ioe){
				MyLog.printException(this, ioe, "problem at write");
				try{
					fos.close();
				}catch(IOException e){
					MyLog.printException(this, e, "problem at close");
				}
			}
		}
		
		}
		
		
		
		Bitmap imageBit=getSetCachedImage(imageName, null);
		
		if(imageBit==null){
		
			if(imgData!=null){
				imageBit=BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			}else if(iExist&&ctx!=null){
			
				// Opens the file name recorded earlier by update, not imageName itself.
				String fileName=dbImages.getStringValue(imageName);
				
				FileInputStream fis=null;
				
				try{
					fis=ctx.openFileInput(fileName);
				}catch(FileNotFoundException fnf){
					MyLog.printException(this, fnf, "problem at openFileInput");
				}
				if(fis!=null){
					imageBit=BitmapFactory.decodeStream(fis);
					try{
						fis.close();
					}catch(IOException e){
						MyLog.printException(this, e, "problem at close");
					}
				}
			
			}
			
			if(imageBit!=null)
			getSetCachedImage(imageName, imageBit);
		}
		
		
		return imageBit;
	}
	
	/**
	 * Delegates to the cache's reset of its last-accessed tracking.
	 */
	public void resetCacheAccssed(){
		cach.resetCachedContentLastAccessed();
	}
}
