/*
 * The float ball's owner sets the items, the title-to-action map and the click listener, then
 * calls loadViews. loadViews builds a fresh view each time from whatever was set last. The action
 * string is fixed when the view is built, but the listener is read at click time.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.tfun.com.shwebview.utils.ResourceUtil;

/**
 * Builds the float menu: btn_big and one button per item, in the list's order. One item gives a
 * horizontal strip beside btn_big; more give a column. One factory per activity.
 */
public class BigViewFactory {

	/**
	 * Replaced when a different activity asks, so items and a listener from an earlier activity
	 * are not carried over.
	 */
	private static BigViewFactory sFactory;

	private Activity mActivity;
	private List<FloatItem> mItemList = new ArrayList<FloatItem>();
	private Map<String, String> mItemAction = new HashMap<String, String>();
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void click(String action);
	}

	private BigViewFactory(Activity activity) {
		mActivity = activity;
	}

	public static synchronized BigViewFactory getInstance(Activity activity) {
		if (sFactory == null || sFactory.mActivity != activity) {
			sFactory = new BigViewFactory(activity);
		}
		return sFactory;
	}

	public void setItemList(List<FloatItem> itemList) {
		// The list is stored, not copied, so later changes to the caller's list appear in the next
		// loadViews.
		mItemList = itemList;
	}

	public void setItemAction(Map<String, String> itemAction) {
		mItemAction = itemAction;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public View loadViews() {
		LinearLayout root = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity, "big_view"), null);
		// For example, a list holding only the FB fans item gives a row of btn_big and that one
		// button. Two or more items are stacked in a column.
		boolean strip = mItemList.size() == 1;
		root.setOrientation(strip ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		for (FloatItem item : mItemList) {
			// Null when the title has no key in mItemAction; the button then passes null to the
			// listener.
			final String action = mItemAction.get(item.getTitle());
			Button button = new Button(mActivity);
			button.setText(item.getTitle());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.click(action);
					}
				}
			});
			root.addView(button);
		}
		// Each button gets an equal share of the popup's fixed size, so every item stays visible.
		for (int i = 0; i < root.getChildCount(); i++) {
			// A zero size along the layout's axis plus weight 1 splits the length evenly. Six
			// children in a column get a sixth of the height each, and btn_big from the layout is
			// resized the same way.
			root.getChildAt(i).setLayoutParams(strip
					? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		return root;
	}
}
