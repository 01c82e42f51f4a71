/*
 * Shows a grid of goods grouped into at most three category tabs, where tapping an item asks for
 * confirmation and then sends that item as a gift to the player held by an RPCPlayerInfo.
 * setGoodsList fills the adapter's category map and tab list, then posts handler messages that
 * select tab 0 and refresh the grid and tab buttons. onCreate must run before any of these
 * messages is handled, because the handler and setCurrentTab both read tabButtons. Item images are
 * downloaded once per URL and stored through ResourceManager, and each arrival posts a refresh
 * that redraws the grid.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.dataobjects.GoodsCategoryData;
import com.nortezo.infra.protocol.dataobjects.GoodsData;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerInfoData;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class RPCGoodsView extends GridView
{
	/**
	 * Handler message codes: MSG_SET_LIST redraws the grid and tab labels, and MSG_SET_TAB
	 * switches tabs using the index stored under MSG_KEY_TAB.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_SET_TAB = 1;
	private static final String MSG_KEY_TAB = "KEY_TAB";
	
	
	private GameActivity mActivity;
	private Button[] tabButtons;
	private Handler mHandler;
	ItemsAdapter goodsItemAdapter;
	/**
	 * Index into the adapter's currentGoodsTabs. The adapter reads it on every getCount and
	 * getView call.
	 */
	private int currentTab;
	/**
	 * Grid cell whose GoodsImageBg highlight is currently shown, so the next click or selection
	 * can hide it.
	 */
	View lastItemSelected;
	/**
	 * Blocks a second purchase popup while one is open. Only the popup's buy or cancel action sets
	 * it back to false.
	 */
	boolean didBuy; 
	private RPCPlayerInfo rpcPlayerInfo;
	
	public RPCGoodsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The context must be a GameActivity, because the cast throws ClassCastException for any
		// other context.
		mActivity = (GameActivity)context;
		
		goodsItemAdapter = new ItemsAdapter(mActivity);
		setAdapter(goodsItemAdapter);
		
		setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (!didBuy)
				{
					didBuy = true;
					
					// Finds the goods by looking up the current tab's title and then the clicked
					// position, because the adapter's getItem returns only the position.
					final GoodsData gd = (GoodsData)goodsItemAdapter.goodsData.get(goodsItemAdapter.currentGoodsTabs.get(currentTab)).get(position);
					
					if (lastItemSelected != null)
					{
						lastItemSelected.findViewById(R.id.GoodsImageBg).setVisibility(View.INVISIBLE);
					}
					
					lastItemSelected = v;
					lastItemSelected.findViewById(R.id.GoodsImageBg).setVisibility(View.VISIBLE);
					
					Action buyAction = new Action(false)
					{
						protected boolean runAction()
						{
							final PlayerInfoData pid = rpcPlayerInfo.getPlayerInfoData();
							// The gift is sent only when the player data is present, but didBuy is
							// reset either way so the grid accepts the next click.
							if (gd != null && pid != null)
							{
								AppManager.getInstance().api.sendGoods(gd.id, rpcPlayerInfo.getPlayerInfoData().id);
								
								rpcPlayerInfo.setVisible(false);
							}
							didBuy = false;
							
							return false;
						}
					};
					
					Action cancelAction = new Action(false)
					{
						protected boolean runAction()
						{
							didBuy = false;
							
							return false;
						}
					};
					
					DataStoredManager db = AppManager.getInstance().db;
					
					// The message joins the translated prompt, the goods name and the price. BUY
					// is paired with buyAction and CANCEL with cancelAction.
					mActivity.showPopUp(null, db.getTranslation("GIFT_BUY_POPUP_MESSAGE") +gd.name+" "+db.getTranslation("PRICE")+" "+gd.price+"?", null,
							db.getTranslation("BUY"), buyAction, db.getTranslation("CANCEL"), cancelAction);
				}
			}
		});
		
		// Key or trackball selection moves the same highlight as a click, but it never opens the
		// purchase popup.
		setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (lastItemSelected != null)
				{
					lastItemSelected.findViewById(R.id.GoodsImageBg).setVisibility(View.INVISIBLE);
				}
				
				lastItemSelected = view;
				lastItemSelected.findViewById(R.id.GoodsImageBg).setVisibility(View.VISIBLE);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		mHandler = new MyHandler();
	}
	
	/**
	 * Binds the three tab buttons from the activity layout only once, so repeated calls add no
	 * extra listeners. The buttons stay hidden until a list refresh reveals one per category.
	 */
	public void onCreate()
	{
		if (tabButtons == null)
		{
			tabButtons = new Button[3];
			tabButtons[0] = (Button)mActivity.findViewById(R.id.Tab1Btn);
			tabButtons[1] = (Button)mActivity.findViewById(R.id.Tab2Btn);
			tabButtons[2] = (Button)mActivity.findViewById(R.id.Tab3Btn);
			
			for (int i = 0; i < tabButtons.length; i++)
			{
				tabButtons[i].setVisibility(View.INVISIBLE);
				
				// Final copy of the loop index, so each listener keeps its own tab number.
				final int tabId = i; 
				tabButtons[tabId].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setCurrentTab(tabId);
					}
				});
			}
		}
	}
	
	/**
	 * The first three distinct category titles become tabs, and goods of a repeated title are
	 * appended to that tab. For example, titles A, B, A, C, D give tabs A, B, C; the second A's
	 * goods are added to A, and D is dropped.
	 */
	public void setGoodsList(GoodsCategoryData[] gcd, RPCPlayerInfo rpcPlayerInfo)
	{
		// Clears the earlier tabs, goods and image-request record, so the new list replaces the
		// old one instead of adding to it.
		clearData();
		
		this.rpcPlayerInfo = rpcPlayerInfo;
		
		ArrayList<String> currentGoodsTabs = goodsItemAdapter.currentGoodsTabs;
		
		if (gcd != null)
		{
			for (GoodsCategoryData gc:gcd)
			{
				boolean isSupport = false;
				String catName = gc.title;
				
				if (currentGoodsTabs.contains(catName))
				{
					isSupport = true;
				}
				else if (currentGoodsTabs.size() < ItemsAdapter.MAX_TABS_COUNT)
				{
					isSupport = true;
					currentGoodsTabs.add(catName);
				}
				
				if (isSupport)
				{
					if (!goodsItemAdapter.goodsData.containsKey(catName))
					{
						goodsItemAdapter.goodsData.put(catName, new Vector<GoodsData>());
					}
					
					Vector<GoodsData> v = goodsItemAdapter.goodsData.get(catName);
					
					for (GoodsData gd:gc.goods)
					{
						v.add(gd);
					}
				}
			}
		}
		
		// Tab 0 is selected before the list refresh, so the refresh never reads a tab that the new
		// list no longer has.
		Message msg = new Message();
		msg.what = MSG_SET_TAB;
		Bundle b = new Bundle();
		b.putInt(MSG_KEY_TAB, 0);
		msg.setData(b);
		mHandler.sendMessage(msg);
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	/**
	 * Hides any highlight and re-enables buying.
	 */
	public void init()
	{
		if (lastItemSelected != null)
		{
			lastItemSelected.findViewById(R.id.GoodsImageBg).setVisibility(View.INVISIBLE);
			lastItemSelected = null;
		}
		didBuy = false;
	}
	
	/**
	 * Colours the chosen tab with BtnTextColor and the others white. The highlight is cleared
	 * because a position in the new tab refers to different goods. The grid is then redrawn
	 * through the handler.
	 */
	public void setCurrentTab(int tabId)
	{
		for (int i = 0; i < tabButtons.length; i++)
		{
			if (i == tabId)
			{
				tabButtons[i].setTextColor(getResources().getColor(R.color.BtnTextColor));
			}
			else
			{
				tabButtons[i].setTextColor(Color.WHITE);
			}
		}
		
		currentTab = tabId;
		if (lastItemSelected != null)
		{
			lastItemSelected.findViewById(R.id.GoodsImageBg).setVisibility(View.INVISIBLE);
		}
		lastItemSelected = null;
		
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	public void clearData()
	{
		goodsItemAdapter.goodsData.clear();
		goodsItemAdapter.goodsHttpRequest.clear();
		goodsItemAdapter.currentGoodsTabs.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	/**
	 * Serves the goods of the tab at currentTab and receives downloaded item images as an
	 * IHttpDataListener.
	 */
	public class ItemsAdapter extends BaseAdapter implements IHttpDataListener
	{
		public static final int MAX_TABS_COUNT = 3;
		
		/**
		 * Maps each category title to its goods in arrival order.
		 */
		public Hashtable<String, Vector<GoodsData>> goodsData;
		public ArrayList<String> currentGoodsTabs;
		
		/**
		 * URLs already requested, so rebinding cells does not start a duplicate download. A URL
		 * stays here after its data arrives, until clearData runs.
		 */
		private Vector<String> goodsHttpRequest;
		private LayoutInflater mInflater;
		private Bitmap defaultGoodsImage;
		
		public ItemsAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			// Resets the enclosing view's tab index to the first tab.
			currentTab = 0;
			goodsData = new Hashtable<String, Vector<GoodsData>>();
			goodsHttpRequest = new Vector<String>();
			defaultGoodsImage = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.goods_stub_big);
			currentGoodsTabs = new ArrayList<String>();
		}
		
		/**
		 * Returns 0 when there are no tabs or the current tab has no goods vector. Otherwise it
		 * returns that vector's size.
		 */
		public int getCount()
		{
			int count = 0;
			
			if (!currentGoodsTabs.isEmpty() && goodsData.get(currentGoodsTabs.get(currentTab)) != null)
			{
				Vector<GoodsData> v = goodsData.get(currentGoodsTabs.get(currentTab));
				
				if (v != null)
				{
					count = v.size();
				}
				else
				{
					count = 0;
				}
			}
			
			return count;
		}
		
		/**
		 * Returns the position itself, not the goods.
		 */
		public Object getItem(int position)
		{
			return position;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Vector<GoodsData> giftsTabData = goodsData.get(currentGoodsTabs.get(currentTab)); 
			
			// When the tab has no data or the position is past its end, an empty placeholder View
			// is returned instead.
			if (giftsTabData != null && position < giftsTabData.size())
			{
				GoodsData gd = giftsTabData.get(position);
				
				ViewHolder holder;
				
				// A recycled view is reused only if it carries a ViewHolder. Untagged placeholder
				// views are replaced with a freshly inflated cell.
				if (convertView == null || convertView.getTag() == null)
				{
					convertView = mInflater.inflate(R.layout.goods_item, null);
					holder = new ViewHolder();

					holder.goodsImage = (ImageView)convertView.findViewById(R.id.GoodsImage);
					holder.goodsName = (TextView)convertView.findViewById(R.id.GoodsName);
					holder.goodsPrice = (TextView)convertView.findViewById(R.id.GoodsPrice);
					
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				// With no bytes passed, this call looks up the image stored under the URL. A null
				// result starts a download unless one is already pending.
				Bitmap image = ResourceManager.instance.getSetImageDB(mActivity, AppManager.getInstance().db, null, gd.bigImageUrl, false);
				
				if (image != null)
				{
					holder.goodsImage.setImageBitmap(image);
				}
				else if (!goodsHttpRequest.contains(gd.bigImageUrl))
				{
					goodsHttpRequest.add(gd.bigImageUrl);
					holder.goodsImage.setImageBitmap(defaultGoodsImage);
					HttpDataBundle hdb = new HttpDataBundle();
					hdb.addDataId(gd.bigImageUrl);
					hdb.addListener(this);
					hdb.addURL(gd.bigImageUrl);
					HttpDataConnector.getInstance().send(hdb);
				}
				
				holder.goodsName.setText(gd.name);
				holder.goodsPrice.setText(Integer.toString(gd.price));
			}
			else
			{
				convertView = new View(mActivity);
			}
			
			return convertView; 
		}

		/**
		 * Reads the whole response, stores it under the bundle's data id (the image URL), and
		 * posts a refresh so getView finds the stored image.
		 */
		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data)
		{
			try
			{
				byte[] buffer = new byte[dis.available()];
				dis.readFully(buffer);
				
				ResourceManager.instance.getSetImageDB(mActivity, AppManager.getInstance().db, buffer, data.getDataId(), false);
				
				// Posting through the handler runs notifyDataSetChanged on the thread that created
				// the view, not on the thread that delivered the data.
				mHandler.sendEmptyMessage(MSG_SET_LIST);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		class ViewHolder
		{
			ImageView goodsImage;
			TextView goodsName;
			TextView goodsPrice;
		}
	}

	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Redraws the grid, then labels and shows one button per tab and hides the rest.
				// For example, with two tabs, the third button is hidden.
				case MSG_SET_LIST:
					goodsItemAdapter.notifyDataSetChanged();
					
					for (int i = 0; i < tabButtons.length; i++)
					{
						if (i < goodsItemAdapter.currentGoodsTabs.size())
						{
							tabButtons[i].setText(goodsItemAdapter.currentGoodsTabs.get(i));
							tabButtons[i].setVisibility(View.VISIBLE);
						}
						else
						{
							tabButtons[i].setVisibility(View.INVISIBLE);
						}
					}
				break;
				
				case MSG_SET_TAB:
					Bundle b = msg.getData();
					
					if (b != null)
					{
						// Bundle.getInt returns 0 when the key is missing, so the first tab is the
						// fallback.
						int tabId = b.getInt(MSG_KEY_TAB);
						
						setCurrentTab(tabId);
					}
				break;
			}
		}
	};
}
