/*
 * Shows the player's buddies in up to three category tabs, each page holding at most 25 buddies
 * plus paging rows. Server data arrives through dataObjectReceiver: a list reply is stored by
 * setBuddies in the adapter's buddiesData, keyed by the category's list code as a string, with tab
 * order kept in currentBuddiesTabs. A buddy update moves a buddy between stored categories. Screen
 * changes are posted to mHandler, which redraws tabs and rows. Row buttons and dialogs send buddy
 * actions or page requests through the shared api, and avatars are fetched over HTTP and cached by
 * URL.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.InitData;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.components.RPCRatingBarView;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddiesCategoryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyInfoData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyUpdateData;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BuddyListActivity extends ApplicationListActivity {
	/**
	 * Rows copied per category page; it is also the step by which the paging buttons move
	 * startIndex.
	 */
	public static final int MAX_ITEM_LIST_COUNT = 25;
	/**
	 * Number of tab buttons; setBuddies ignores categories that arrive after three tabs are taken.
	 */
	public static final int MAX_TABS_COUNT = 3;
	/**
	 * Bundle key holding the tab index inside an MSG_SET_TAB message.
	 */
	private static final String MSG_KEY_TAB = "KEY_TAB";
	ItemsAdapter buddiesItemAdapter;
	TextView emptyListText;
	private Button[] tabButtons;
	/**
	 * Index into currentBuddiesTabs of the shown category; setCurrentTab resets it to 0 when a
	 * requested index is outside that list.
	 */
	private int currentTab;
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_SET_TAB = 2;
	/**
	 * Built in onCreate, so its messages run on the activity's main thread, where the list and
	 * buttons may be touched.
	 */
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buddies_list_layout);

		emptyListText = (TextView)findViewById(android.R.id.empty);
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
		
		buddiesItemAdapter = new ItemsAdapter(this);
		setListAdapter(buddiesItemAdapter);
		
		tabButtons = new Button[MAX_TABS_COUNT];
		tabButtons[0] = (Button)findViewById(R.id.Tab1Btn);
		tabButtons[1] = (Button)findViewById(R.id.Tab2Btn);
		tabButtons[2] = (Button)findViewById(R.id.Tab3Btn);
		// Buttons start hidden; MSG_SET_LIST shows one per category present. Copying i into a
		// final local gives each listener its own index.
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setVisibility(View.INVISIBLE);
			final int tabId = i;
			tabButtons[tabId].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					setCurrentTab(tabId);
				}
			});
		}
		
		mHandler = new MyHandler();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen drops the stored categories and avatars and asks for the list
		// again.
		reloadList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		buddiesItemAdapter.buddiesData.clear();
		buddiesItemAdapter.avatarHttpRequest.clear();
		buddiesItemAdapter.currentBuddiesTabs.clear();
		System.gc();
	}
	
	private void reloadList() {
		clearData();
		// The -1 arguments differ from the paging request, which passes a start index, a count and
		// a list code.
		AppManager.getInstance().api.getList("Buddies", -1, -1, -1, true, true);
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}

	/**
	 * Returns true for the three types handled here; any other type is passed to the parent and
	 * its result returned.
	 */
	public boolean dataObjectReceiver(DataObject obj) {
		DataTypes type = (DataTypes) obj.getType();
		boolean res = true;
		switch (type) {
		case INIT:
			InitData data = (InitData) obj;

			// Any login code other than an automatic relogin drops the current data and requests
			// the list again.
			if (data.loginCode != ApplicationAPI.INIT_CODE_AUTO_RELOGIN) {
				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
			}
			break;

		case LIST_BUDDIES:
			setBuddies((BuddiesCategoryData[]) ((DataObjectList) obj).getList());
			break;

		// Moves the buddy with bud.buddyId out of each stored category in fromList and to the
		// front of each stored category in toList. For example, with a buddy in category 1 moving
		// to 2, the buddy leaves 1 and its totalCount drops by one, then goes to index 0 of 2 and
		// that count rises by one. Categories not in buddiesData are skipped.
		case BUDDY_UPDATE:
			BuddyUpdateData bud = (BuddyUpdateData) obj;
			for (int i = 0; i < bud.fromList.length; i++) {
				// Reset for each source, so targets gain the buddy only from a source that
				// actually held it.
				BuddyInfoData bid = null;
				BuddiesCategoryData bcd = buddiesItemAdapter.buddiesData
						.get(Integer.toString(bud.fromList[i]));

				if (bcd != null) {
					for (int j = 0; j < bcd.buddiesVec.size(); j++) {
						if (bcd.buddiesVec.elementAt(j).id.equals(bud.buddyId)) {
							bid = bcd.buddiesVec.elementAt(j);
							bcd.buddiesVec.remove(j);
							bcd.totalCount--;
							// Stopping right after the removal keeps the shifted indices from
							// mattering.
							break;
						}
					}
				}

				if (bid != null) {
					for (int j = 0; j < bud.toList.length; j++) {
						BuddiesCategoryData bcd1 = buddiesItemAdapter.buddiesData
								.get(Integer.toString(bud.toList[j]));
						if (bcd1 != null) {
							// Skips a target that already holds this id, so a buddy found in two
							// sources is not added twice.
							boolean needMove = true;
							for (int k = 0; k < bcd1.buddiesVec.size(); k++) {
								if (bcd1.buddiesVec.elementAt(k).id
										.equals(bud.buddyId)) {
									needMove = false;
									break;
								}
							}
							if (needMove) {
								bcd1.totalCount++;
								bcd1.buddiesVec.add(0, bid);
							}
						}
					}
				}
			}
			// One refresh after all moves.
			mHandler.sendEmptyMessage(MSG_SET_LIST);
			break;
		default:
			res = super.dataObjectReceiver(obj);
		}

		return res;
	}

	/**
	 * A category already in a tab keeps its tab slot but has its stored data replaced. A new
	 * category gets a tab only while fewer than three exist.
	 */
	public void setBuddies(BuddiesCategoryData bcda[]) {
		ArrayList<String> currentBuddiesTabs = buddiesItemAdapter.currentBuddiesTabs;

		if (bcda != null) {
			for (BuddiesCategoryData bcd : bcda) {
				boolean isSupport = false;
				final String catName = Integer.toString(bcd.listCode);
				if (currentBuddiesTabs.contains(catName)) {
					isSupport = true;
					buddiesItemAdapter.buddiesData.remove(catName);
				} else if (currentBuddiesTabs.size() < MAX_TABS_COUNT) {
					isSupport = true;
					currentBuddiesTabs.add(catName);
				}

				if (isSupport) {
					// The key was just removed or never added, so the received object, with a new
					// vector, becomes the stored entry.
					if (!buddiesItemAdapter.buddiesData.containsKey(catName)) {
						bcd.buddiesVec = new Vector<BuddyInfoData>();
						buddiesItemAdapter.buddiesData.put(catName, bcd);
					}
					// Copies at most 25 buddies, then adds stub rows for paging. With startIndex 0
					// and totalCount 60, 0 + 25 < 60 adds a trailing next stub only. With
					// startIndex 50 and totalCount 60, 75 < 60 fails, so there is no next stub,
					// but 50 > 0 puts a previous stub at index 0.
					for (int i = 0; i < bcd.buddies.length
							&& i < MAX_ITEM_LIST_COUNT; i++) {
						bcd.buddiesVec.add(bcd.buddies[i]);
					}
					if (bcd.startIndex + MAX_ITEM_LIST_COUNT < bcd.totalCount) {
						bcd.buddiesVec.add(new BuddyInfoData(true));
					}
					if (bcd.startIndex > 0) {
						bcd.buddiesVec.add(0, new BuddyInfoData(true));
					}
				}
			}
		}
		
		// Both messages go to the same handler and run in order, so the tab is re-applied and
		// clamped to the categories that are now present before the list is rebuilt.
		// select recently used tab
		Message msg = new Message();
		msg.what = MSG_SET_TAB;
		Bundle b = new Bundle();
		b.putInt(MSG_KEY_TAB, currentTab);
		msg.setData(b);
		mHandler.sendMessage(msg);
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	/**
	 * Highlights button tabId and keeps tabId as the current tab only if a category exists there.
	 * For example, with two categories, a stored tab of 2 becomes 0.
	 */
	public void setCurrentTab(int tabId) {
		for (int i = 0; i < tabButtons.length; i++) {
			if (i == tabId) {
				tabButtons[i].setTextColor(getResources().getColor(R.color.BtnTextColor));
			} else {
				tabButtons[i].setTextColor(Color.WHITE);
			}
		}
		if (tabId >= 0 && tabId < buddiesItemAdapter.currentBuddiesTabs.size()) {
			currentTab = tabId;
		}
		else {
			currentTab = 0;
		}
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	/**
	 * Empties categories, tabs and avatar cache, then posts a redraw that shows no tabs.
	 */
	public void clearData() {
		buddiesItemAdapter.buddiesData.clear();
		buddiesItemAdapter.avatarHttpRequest.clear();
		buddiesItemAdapter.currentBuddiesTabs.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			DataStoredManager db = AppManager.getInstance().db;
			switch (msg.what) {
			// Redraws rows, scrolls to the top and labels each present tab "title (totalCount)",
			// using counts that BUDDY_UPDATE may have changed. The empty-list text turns to
			// NO_BUDDIES when no category exists or the shown one has no rows.
			case MSG_SET_LIST:
				buddiesItemAdapter.notifyDataSetChanged();
				setSelection(0);
				for (int i = 0; i < tabButtons.length; i++) {
					if (i < buddiesItemAdapter.currentBuddiesTabs.size()) {
						BuddiesCategoryData bcd = buddiesItemAdapter.buddiesData.get(buddiesItemAdapter.currentBuddiesTabs.get(i));
						tabButtons[i].setText(bcd.title + " (" + bcd.totalCount + ")");
						tabButtons[i].setVisibility(View.VISIBLE);
					} else {
						tabButtons[i].setVisibility(View.INVISIBLE);
					}
				}
				if (!buddiesItemAdapter.currentBuddiesTabs.isEmpty()) { 
					if (buddiesItemAdapter.buddiesData
							.get(buddiesItemAdapter.currentBuddiesTabs.get(currentTab)).buddiesVec
							.isEmpty()) {
						emptyListText.setText(db.getTranslation("NO_BUDDIES"));
					}
				}else {
					emptyListText.setText(db.getTranslation("NO_BUDDIES"));
				}
				break;
			case MSG_RELOAD_LIST:
				// Runs the reload here because an INIT message may arrive while the list is being
				// used.
				reloadList();
				break;
			case MSG_SET_TAB:
				// Routing the tab through setCurrentTab clamps it to the tabs that exist now.
				Bundle b = msg.getData(); 
				if (b != null) {
					int tabId = b.getInt(MSG_KEY_TAB);
					setCurrentTab(tabId);
				}
				break;
			}
		}
	}

	/**
	 * Holds the per-category rows and the avatar cache, builds each row, and receives finished
	 * avatar downloads.
	 */
	public class ItemsAdapter extends BaseAdapter implements IHttpDataListener {
		private Context context;
		/**
		 * Key is the list code in decimal; buddiesVec holds the shown rows, stubs included.
		 */
		public Hashtable<String, BuddiesCategoryData> buddiesData;
		/**
		 * URL to bitmap. The default image stored under a URL marks a download in flight. A failed
		 * download removes the URL, so the next getView asks again.
		 */
		private Hashtable<String, Bitmap> avatarHttpRequest;
		private LayoutInflater mInflater;
		private Bitmap defaultPlayerImage;
		/**
		 * One shared button each for the next-page and previous-page stubs; getView replaces their
		 * listener every time it returns them.
		 */
		private Button nextPage;
		private Button prevPage;
		public ArrayList<String> currentBuddiesTabs;

		public ItemsAdapter(Context c) {
			super();
			context = c;
			mInflater = LayoutInflater.from(context);
			// Resets the outer activity's current tab as well.
			currentTab = 0;
			buddiesData = new Hashtable<String, BuddiesCategoryData>();
			avatarHttpRequest = new Hashtable<String, Bitmap>();
			defaultPlayerImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.silhouette_small);
			
			currentBuddiesTabs = new ArrayList<String>();
			DataStoredManager db = AppManager.getInstance().db;	
			nextPage = new Button(context);
			nextPage.setBackgroundResource(R.drawable.input_button_draw);
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db.getTranslation("NEXT_PAGE"));
			
			prevPage = new Button(context);
			prevPage.setBackgroundResource(R.drawable.input_button_draw);
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db.getTranslation("PREV_PAGE"));
		}

		/**
		 * Row count of the shown category, stub rows included; 0 when there is no tab or no stored
		 * vector.
		 */
		public int getCount() {
			int count = 0;
			if (!currentBuddiesTabs.isEmpty()) {
				if (buddiesData.get(currentBuddiesTabs.get(currentTab)) != null) {
					Vector<BuddyInfoData> v = buddiesData
							.get(currentBuddiesTabs.get(currentTab)).buddiesVec;
					if (v != null) {
						count = v.size();
					} else {
						count = 0;
					}
				}
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView playerName;
			ImageView playerImage;
			TextView joinDateText;
			TextView joinDate;
			TextView onOffLineText;
			ImageView onOffLineIcon;
			RPCRatingBarView ratingBarView;
			TextView btn1;
			TextView btn2;
		}

		/**
		 * Stub rows become the shared paging buttons, buddy rows are inflated or reused, and a
		 * position past the rows gets a blank View.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v;
			BuddiesCategoryData bcd = buddiesData
					.get(currentBuddiesTabs.get(currentTab));
			Vector<BuddyInfoData> buddiesTabData = null;
			if (bcd != null) {
				buddiesTabData = bcd.buddiesVec;
			}
			if (buddiesTabData != null && position < buddiesTabData.size()) {
				BuddyInfoData bid = buddiesTabData.get(position);
				DataStoredManager db = AppManager.getInstance().db;
				// setBuddies puts a stub at index 0 only when startIndex > 0, so that stub pages
				// back, clamped at 0: startIndex 50 gives 25, and 25 gives 0. Any other stub pages
				// forward by 25.
				if (bid.isStub) {
					OnClickListener listener;
					if (position == 0) {
						listener = new nextPageBtnOnClick((bcd.startIndex - MAX_ITEM_LIST_COUNT > 0) ? bcd.startIndex - MAX_ITEM_LIST_COUNT : 0, MAX_ITEM_LIST_COUNT, bcd.listCode);
						prevPage.setOnClickListener(listener);
						v = prevPage;
					}else {
						listener = new nextPageBtnOnClick(bcd.startIndex + MAX_ITEM_LIST_COUNT, MAX_ITEM_LIST_COUNT, bcd.listCode);
						nextPage.setOnClickListener(listener);
						v = nextPage;
					}
				}else {
				// When convertView is not null, we can reuse it directly,
				if (convertView != null && convertView.getTag() != null) {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				} else {
					v = mInflater.inflate(R.layout.buddy_info_row, null);
					holder = new ViewHolder();
					holder.playerName = (TextView) v
							.findViewById(R.id.PlayerName);
					holder.playerImage = (ImageView) v
							.findViewById(R.id.PlayerImage);
					holder.joinDateText = (TextView) v
							.findViewById(R.id.JoinDateText);
					holder.joinDateText.setText(db
							.getTranslation("JOIN_DATE"));
					holder.joinDate = (TextView) v.findViewById(R.id.JoinDate);
					holder.onOffLineText = (TextView) v
							.findViewById(R.id.OnOffLineText);
					holder.onOffLineIcon = (ImageView) v
							.findViewById(R.id.OnOffLineIcon);
					holder.ratingBarView = (RPCRatingBarView) v
							.findViewById(R.id.RPCPlayerRank);

					holder.btn1 = (TextView) v.findViewById(R.id.Btn1);
					holder.btn2 = (TextView) v.findViewById(R.id.Btn2);
					v.setTag(holder);
				}
				holder.playerName.setText(bid.name);
				Bitmap bitmap = avatarHttpRequest.get(bid.imageUrl);
				// An identity check against the default image separates a loaded avatar from the
				// in-flight marker.
				if (bitmap != null && bitmap != defaultPlayerImage) {
					holder.playerImage.setImageBitmap(bitmap);
				} else if (!avatarHttpRequest.containsKey(bid.imageUrl)) {
					avatarHttpRequest.put(bid.imageUrl, defaultPlayerImage);
					holder.playerImage.setImageBitmap(defaultPlayerImage);
					HttpDataBundle hdb = new HttpDataBundle();
					hdb.addDataId(bid.imageUrl);
					hdb.addListener(this);
					hdb.addURL(bid.imageUrl);
					HttpDataConnector.getInstance().send(hdb);
				} else {
					// requested already: the default image stands in meanwhile
					holder.playerImage.setImageBitmap(defaultPlayerImage);
				}
				holder.joinDate.setText(bid.joinDate);
				// Status 1 shows offline, and 2 and 3 show online; other values leave the text and
				// icon as they were.
				switch (bid.onlineStatus) {
				case 1:
					holder.onOffLineText.setText(db.getTranslation("OFFLINE"));
					holder.onOffLineIcon.setImageBitmap(BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.offline));
					break;
				case 2:
				case 3:
					holder.onOffLineText.setText(db.getTranslation("ONLINE"));
					holder.onOffLineIcon.setImageBitmap(BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.online));
					break;
				}
				holder.ratingBarView.setRanking(bid.rank);
				OnClickListener listener;
				// Category status 2 offers accept and reject. Status 1 offers join only for
				// buddies with online status 3, plus a more button. The listeners keep only the
				// position and look up the buddy again on click.
				switch (bcd.status) {
				case 2:
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn1.setText(db
							.getTranslation("ACCEPT"));
					listener = new BuddyBtnOnClick(BuddyBtnOnClick.BUDDY_ACTION_ACCEPT, position);
					holder.btn1.setOnClickListener(listener);
					holder.btn2.setText(db
							.getTranslation("REJECT"));
					listener = new BuddyBtnOnClick(BuddyBtnOnClick.BUDDY_ACTION_REJECT, position);
					holder.btn2.setOnClickListener(listener);
					break;
				case 1:
					if (bid.onlineStatus == 3) {
						holder.btn1.setVisibility(View.VISIBLE);
						holder.btn1.setText(db
								.getTranslation("JOIN_TABLE"));
						listener = new BuddyBtnOnClick(BuddyBtnOnClick.BUDDY_ACTION_JOIN, position);
						holder.btn1.setOnClickListener(listener);
					} else {
						holder.btn1.setVisibility(View.INVISIBLE);
					}
					holder.btn2.setText(db.getTranslation("MORE"));
					listener = new BuddyBtnOnClick(BuddyBtnOnClick.BUDDY_ACTION_MORE, position);
					holder.btn2.setOnClickListener(listener);
					break;
				}
				}
			} else {
				v = new View(context);
			}
			return v;
		}

		/**
		 * Scales the avatar so its shorter side matches the default image's side. With a 50x50
		 * default, a 100x200 image gets ratio 0.5 and becomes 50x100. A 300x150 image gets 50/150
		 * and becomes 100x50. It is stored under the data id, which getView set to the URL.
		 */
		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
			Bitmap image = null;
			if (dis != null) {
				image = BitmapFactory.decodeStream(dis);
			}
			if (image != null) {
				int t_width = defaultPlayerImage.getWidth();
				int t_height = defaultPlayerImage.getHeight();
				float ratio = 1;

				if (image.getWidth() < image.getHeight()) {
					ratio = (float) t_width / image.getWidth();
				} else {
					ratio = (float) t_height / image.getHeight();
				}

				image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * ratio), (int) (image
						.getHeight() * ratio), false);
				avatarHttpRequest.put(data.getDataId(), image);

			} else {
				avatarHttpRequest.remove(data.getDataId());
			}
			// The redraw makes rows showing this URL pick up the new bitmap or request it again.
			mHandler.sendEmptyMessage(MSG_SET_LIST);
		}

	}
	
	/**
	 * Handles row buttons and, for the more button, the item chosen in its list dialog, resolving
	 * the buddy in the shown category at click time.
	 */
	private class BuddyBtnOnClick implements OnClickListener, DialogInterface.OnClickListener {

		public static final int BUDDY_ACTION_MORE = 0;
		public static final int BUDDY_ACTION_JOIN = 1;
		public static final int BUDDY_ACTION_DELETE = 2;
		public static final int BUDDY_ACTION_ACCEPT = 3;
		public static final int BUDDY_ACTION_REJECT = 4;
		private int position;
		private int type;
		
		public BuddyBtnOnClick(int type, int position) {
			super();
			this.position = position;
			this.type = type;
		}		
		
		public void onClick(View v) {
			Vector<BuddyInfoData> buddiesTabData = null;
			BuddiesCategoryData bcd = buddiesItemAdapter.buddiesData.get(buddiesItemAdapter.currentBuddiesTabs.get(currentTab));
			if (bcd != null) {
				buddiesTabData = bcd.buddiesVec;
			}
			if (buddiesTabData != null && position < buddiesTabData.size()) {
				ApplicationAPI api = AppManager.getInstance().api;
				DataStoredManager db = AppManager.getInstance().db;
				BuddyInfoData bid = buddiesTabData.get(position);
				switch (type) {
				// Item 0 (DELETE) and item 1 (CANCEL) come back to this object's dialog onClick.
				case BUDDY_ACTION_MORE:
					executeListPopUp(db.getTranslation("MORE"), new String[] {
							db.getTranslation("DELETE"),
							db.getTranslation("CANCEL") }, this);
					break;
				case BUDDY_ACTION_JOIN:
					// The same game type joins here with the loading state on. Another type,
					// unless -1, stores the buddy and opens the other application; -1 does
					// nothing.
					if (bid.gameType == db.getGameType()) {
						setGameLoading(true);
						api.buddyAction(bid.id, BuddyInfoData.BUDDY_ACTION_JOIN, true);
					} else {
						if (bid.gameType != -1) {
							api.setClientBuddyData(bid.id);
							AppManager.openCrossApplication(mActivity);		
						}
					}
					break;
				case BUDDY_ACTION_ACCEPT:
						api.buddyAction(bid.id, BuddyInfoData.BUDDY_ACTION_ACCEPT, true);
					break;
				case BUDDY_ACTION_REJECT:
					api.buddyAction(bid.id, BuddyInfoData.BUDDY_ACTION_REJECT, true);
					break;
				}
			}
		}

		public void onClick(DialogInterface dialog, int which) {
			DataStoredManager db = AppManager.getInstance().db;
			// Index 0 is DELETE, the first item offered by the more dialog; CANCEL only closes.
			switch (which) {
			case 0:
				// The buddy is resolved once, as the confirmation opens: rows that move meanwhile
				// do not change whom it deletes.
				final BuddyInfoData bid = buddiesItemAdapter.buddiesData.get(buddiesItemAdapter.currentBuddiesTabs.get(currentTab)).buddiesVec.get(position);
				String message = db
						.getTranslation("DELETE_BUDDY_MESSAGE")
						+ bid.name;
				showPopUp(null, message, null, db.getTranslation("DELETE"),
						new Action(false) {
							protected boolean runAction() {
								AppManager.getInstance().api.buddyAction(
										bid.id,
										BuddyInfoData.BUDDY_ACTION_REMOVE,
										true);
								return false;
							}
						}, db.getTranslation("CANCEL"), null);

				break;
			case 1:
				break;
			}
		}
	}
	
	/**
	 * Builds and shows a dialog listing the items; the tapped index goes to the given listener.
	 */
	private void executeListPopUp(String listPopUpTitle, String[] listPopUpelements, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder listPopUp = new AlertDialog.Builder(this);
		listPopUp.setTitle(listPopUpTitle);
		listPopUp.setItems(listPopUpelements, onClickListener);
		listPopUp.create().show();
	}
	
	/**
	 * Serves both paging directions. The reply comes back as LIST_BUDDIES, and setBuddies then
	 * replaces that category's rows in its existing tab.
	 */
	private class nextPageBtnOnClick implements OnClickListener {
		private int startIndex;
		private int count;
		private int listCode;
		
		public nextPageBtnOnClick(int startIndex, int count, int listCode) {
			super();
			this.startIndex = startIndex;
			this.count = count;
			this.listCode = listCode;
		}

		public void onClick(View v) {
			AppManager.getInstance().api.getList("Buddies", startIndex, count,
					listCode, true, true);
		}

	}
}
