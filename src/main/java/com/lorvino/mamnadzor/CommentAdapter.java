/*
 * Feeds a list view with comment rows, each showing the text, the agree and disagree counts, and a
 * photo marker that appears only when the comment has attachments. The adapter keeps a reference
 * to the list it is given, and setData swaps in a new list and redraws.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class CommentAdapter extends BaseAdapter {
	/**
	 * Must be non-null, because getCount and getItem read it without a check.
	 */
	private ArrayList<Comment> mData;
	private Activity mActivity;
	private LayoutInflater mInflater = null;

	public CommentAdapter(Activity activity, ArrayList<Comment> comments) {

		mActivity = activity;
		mData = comments;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<Comment> comments) {
		mData = comments;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Ids are row positions, not comment ids, so they change whenever the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a new row is inflated, and it is inflated
		// without a parent.
		View vi = convertView;
		if (convertView == null)
			vi = mInflater.inflate(R.layout.comment_item, null);
		TextView tv = (TextView) vi.findViewById(R.id.text_comment);
		TextView agree = (TextView) vi.findViewById(R.id.text_agree);
		TextView disagree = (TextView) vi.findViewById(R.id.text_disagree);
		ImageView photo = (ImageView) vi.findViewById(R.id.photo);
		Comment comment = (Comment) getItem(position);

		tv.setText(comment.text);
		agree.setText(Integer.toString(comment.likes));
		disagree.setText(Integer.toString(comment.dislikes));
		// GONE rather than INVISIBLE, so rows without attachments leave no empty space for the
		// marker.
		photo.setVisibility(comment.haveAttachments() ? View.VISIBLE
				: View.GONE);

		return vi;
	}

}
