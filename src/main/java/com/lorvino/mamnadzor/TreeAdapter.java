/*
 * A ListAdapter that shows the nodes under a CategoryActivity.Node root as rows. The root itself
 * answers the row count and which node sits at a position. getView inflates a category layout for
 * a real Item and a group layout for a Group or a fake Item. It then fills title, checkbox, icon
 * and, for items, a left indent. Ticking a checkbox stores the choice in the Item and notifies
 * registered observers so the list redraws. setRoot swaps the data the same way. setDensity must
 * be called before rows are drawn, or the indent stays zero.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TreeAdapter implements ListAdapter {
	private CategoryActivity.Node root = null;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public TreeAdapter(Context context_, CategoryActivity.Node tree) {
		root = tree;
		context = context_;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public int getCount() { 
		// A null root gives zero rows, so isEmpty() is true.
		return root == null ? 0 : root.getCount(root); 
	}
	@Override
	public Object getItem(int position) {
		return root.getItem(root, position);
	}
	@Override
	public long getItemId(int position) {
		// The position is the id, which hasStableIds() reports as stable.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Rows are not handed back for reuse, so each row inflates the layout matching its node.
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}
	private Context context;
	private float density;
	/**
	 * In dp; getView multiplies it by the screen density to get pixels.
	 */
	static private final float INDENT = 20; // dp

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final CategoryActivity.Node nd = (CategoryActivity.Node)this.getItem(position);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			if (nd instanceof CategoryActivity.Item && !((CategoryActivity.Item) nd).getFake()) 
				view = inflater.inflate(R.layout.layout_category, null);
			else 
				view = inflater.inflate(R.layout.layout_category_group, null);
			// The node is tagged on the row so the checkbox listener can find it through checkbox
			// tag, then row tag.
			view.setTag(nd);
		}

		TextView tv = (TextView) view.findViewById(R.id.text);
		if(tv != null) {
			tv.setTextColor(context.getResources().getColor(R.color.gray));
			if (nd == null)
				tv.setText("Проверка");
			else
				tv.setText(nd.getTitle());
		}
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
		if (cb != null) {
			// The state is set before the listener below is attached, so filling the row doesn't
			// write back into the node.
			cb.setChecked(nd.isSelected());
			cb.setTag(view);
		} // if 
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				View view = (View)button.getTag();
				CategoryActivity.Node nd = (CategoryActivity.Node)view.getTag();
				if (nd instanceof CategoryActivity.Item) {
					((CategoryActivity.Item)nd).mSelected = checked;
					// Observers are told of the change so the list redraws with the new selection.
					notifyDataSetChanged();
				}
			}
		});
		if (nd instanceof CategoryActivity.Item) {
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			if (iv != null) {
				CategoryActivity.Item i = ((CategoryActivity.Item) nd);
				Bitmap b = i.getCategory().getIcon().getCategoryBitmap();
				iv.setImageBitmap(b);
			}
			View spacer = view.findViewById(R.id.spacer);
			if (spacer != null) {
				// The indent is (level - 1) × density × 20. Level 3 at density 2.0 gives 2 × 2 ×
				// 20 = 80 px; level 1 gives none.
				int indent = (int)((((CategoryActivity.Item) nd).mLevel-1) * density * INDENT);
				RelativeLayout.LayoutParams lp = new RelativeLayout
						.LayoutParams(indent, ViewGroup.LayoutParams.MATCH_PARENT);
				spacer.setLayoutParams(lp);
			}
		} //if
		if (nd instanceof CategoryActivity.Group) {
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			if (iv != null) {
				CategoryActivity.Group g = ((CategoryActivity.Group) nd);
				Bitmap b = g.getIcon().getCategoryBitmap();
				iv.setImageBitmap(b);
			}	
		} //if
		return view;
	} 

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	} 

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
	public void setRoot(CategoryActivity.Node root) {
		this.root = root;
		notifyDataSetChanged();
	}
	public void setDensity(float d) {
		density = d;
	}
}
