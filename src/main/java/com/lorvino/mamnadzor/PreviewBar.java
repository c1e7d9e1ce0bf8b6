/*
 * Manages a horizontal strip of image thumbnails. Each added image gets its own inflated preview
 * cell with a waiting spinner, a thumbnail that opens the picture in an external viewer, and a
 * close cross that removes it. The strip hides itself whenever it holds no images. inflate must
 * run first, since the other view-handling methods look up views inside container. Images are
 * saved to and restored from a Bundle as parcelables, so the strip survives recreation.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PreviewBar {
	
	View container;
	Context context;
	
	ArrayList<Image> images;
		
	public PreviewBar(Context context) {
		
		this.context = context;
		images = new ArrayList<Image>();
		
	}
	
		
	public void inflate(ViewGroup parent) {
		// With attachToRoot true, inflate returns the parent itself, so container is the parent
		// and lookups search the whole parent.
		container = ((LayoutInflater)context.getSystemService(
	      	  Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_thumbs, parent, true);
	}
	
	public void setVisibility(boolean visible) {
		View v = container.findViewById(R.id.outer_images);
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void add(Image i) {
		
		i.setContext(context);
		i.makeThumb();
		
		LayoutInflater vi = (LayoutInflater) context.getSystemService
		    (Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout)container.findViewById(R.id.inner_images);
		
		// The cell is inflated without a parent, so its fixed 200 by 200 pixel layout params are
		// set explicitly before it is appended.
		i.container = (RelativeLayout)vi.inflate(R.layout.preview, null);
		updateImage(i);
		i.container.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
		ll.addView(i.container);		
		images.add(i);
		// added marks images already placed, so refresh skips them.
		i.added = true;
		i.setParent(this);
		update();
	}
	
	public void remove(Image i) {
		LinearLayout ll = (LinearLayout)container.findViewById(R.id.inner_images);
		ll.removeView(i.container);
		i.setParent(null);
		images.remove(i);
		update();
	}
	
	
	
	
	public void refresh() {
		for (Image i : images) {
			if (i.added == false) {
				add(i);
			}
		}
	}
	
	public int count() {
		return images.size();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		// The count is stored first so that restore knows how many keys (image0, image1 and so on)
		// to read back.
		outState.putInt("images", images.size());
		
		int index = 0;
		for (Image i : images) {
			outState.putParcelable(String.format("image%d", index), i);
			index++;
		}
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int size = savedInstanceState.getInt("images");
		for (int i = 0; i < size; i++) {
			Image image = savedInstanceState.getParcelable(String.format("image%d", i));
			image.setContext(context);
			image.makeThumb();
			add(image);
		}
		update();
	}
	
	public void update() {
		setVisibility(count() == 0 ? false : true);
	}
	
	public void updateImage(final Image image) {
		
		
		ImageView ivWaiting = (ImageView) image.container.findViewById(R.id.preview_waiting);
		if (image.isWaiting()) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
			// step the rotation in 12 discrete frames
			anim.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					// The stepped value runs from 1 down to 0, so the rotation plays backwards:
					// input 0.3 gives (int)(0.7*12)=8, and 8/12 is about 0.667.
					return ((int)((1-input)*12))/12.0f;
				}
				
			});
			anim.setDuration(1000);
			ivWaiting.startAnimation(anim);
			ivWaiting.setVisibility(View.VISIBLE);
			
		} else {
			ivWaiting.clearAnimation();
			ivWaiting.setVisibility(View.GONE);
		}
		
		if (image.thumb == null) {
			image.makeThumb();
		}
		
		
		
		image.view = (ImageView) image.container.findViewById(R.id.preview_content);
		if (image.thumb != null) {
			image.view.setImageBitmap(image.thumb);
			// The thumbnail stays hidden while the spinner shows, so only one of the two is
			// visible at a time.
			image.view.setVisibility(image.isWaiting() ? View.GONE : View.VISIBLE);
			image.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(image.getUri(), "image/jpeg");
					context.startActivity(i);
				}	
			});
		}
		
		ImageView cross = (ImageView)image.container.findViewById(R.id.preview_close);
		// INVISIBLE, unlike GONE, keeps the cross's space so that the cell layout does not shift.
		cross.setVisibility(image.isCrossVisible() ? View.VISIBLE : View.INVISIBLE);
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewBar.this.remove(image);
			}
		});
	}
	
	public void updateImages() {
		for (Image i : images) {
			updateImage(i);
		}
	}	
}
