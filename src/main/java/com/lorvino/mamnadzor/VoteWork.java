/*
 * A NetWork job that posts one vote on a comment as form fields id and plus. Any mPlus above 0
 * sends "1"; zero or below sends "-1". Only the first line of the reply is read. "ok" moves mPlus
 * one step toward zero, calls onSuccess and marks the job DONE. Any other reply calls onFailure,
 * and protocol or I/O errors call onNetworkFailure. Each callback runs only when a listener is
 * set.
 */
package com.lorvino.mamnadzor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class VoteWork extends NetWork {
	int commentId;
	int mPlus;
	public VoteWork(int commentId_, int plus_) {
		super();
		commentId = commentId_;
		mPlus = plus_;
		Log.e("mPlus", Integer.toString(plus_));
	}

	@Override
	protected void work() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://android.mamvote.example/vote.php");
		InputStream is;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id", Integer.toString(commentId)));
			// The sign alone chooses the field value; mPlus 0 counts as a down vote.
			if (mPlus > 0)
				nameValuePairs.add(new BasicNameValuePair("plus", "1"));
			else 
				nameValuePairs.add(new BasicNameValuePair("plus", "-1"));
			// The form is URL-encoded as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// An empty body makes readLine return null, which fails the "ok" test and counts as a
			// failure.
			String json = br.readLine();
			if("ok".equals(json)) {
				// mPlus 2 becomes 1 and -1 becomes 0, one step toward zero per accepted vote.
				if (mPlus > 0) mPlus--;
				else if (mPlus < 0) mPlus++;
				if (listener != null) { 
					listener.onSuccess(this);
					status = Status.DONE;
				}
			}
			else if (listener != null) listener.onFailure(this);	
		} catch (ClientProtocolException e) {
			if (listener != null) listener.onNetworkFailure(this);
		} catch (IOException e) {
			if (listener != null) listener.onNetworkFailure(this);
		}
	}

}
