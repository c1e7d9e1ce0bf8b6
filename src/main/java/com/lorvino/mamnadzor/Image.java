/*
 * Holds one picture attached to a comment, either from a local content Uri or from a RemoteBitmap
 * being downloaded. makeThumb decodes it, crops the centered square, and scales and rotates it for
 * the preview. post uploads a downscaled JPEG as a multipart form and, on success, adds the
 * returned id as an Attachment to the comment. The content-resolver calls in getOrientation,
 * retrieveBitmap and post need setContext first, and an image rebuilt from a Parcel has no
 * context. setCrossVisible tells the PreviewBar set with setParent to redraw the image.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Image implements Parcelable {
    Uri uri;
    Bitmap thumb;
    Context context;
    /**
     * Whether the cross is shown on the preview. Local images start with it; remote ones and
     * uploaded ones are without it.
     */
    boolean crossVisible;
    boolean added = false;
    PreviewBar parent = null;
    int index;
    /**
     * Server id, set by a successful post.
     */
    int id;
    RelativeLayout container;
    boolean isRemote;
    RemoteBitmap remote = null;
    ImageView view;
    boolean waiting = false;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A remote image is written as a local one: the file its bitmap was downloaded to.
        dest.writeValue(Boolean.FALSE);
        // Remote images write the file Uri built by getUri, local ones their own Uri.
        dest.writeString( (isRemote ? getUri() : uri).toString() );
        dest.writeInt(index );
    }
    
    public Image(RemoteBitmap remote, int index) {
        this.uri = null;
        this.index = index;
        this.crossVisible = false;
        this.isRemote = true;
        this.remote = remote;
    }
    
    /**
     * Reads the fields in the order writeToParcel writes them. As written there the flag is false,
     * so the restored image is local and needs setContext before use.
     */
    public Image(Parcel in) {
        isRemote = (Boolean)in.readValue(null);
        uri = Uri.parse(in.readString());
        index = in.readInt();
    }
    
    public static final Parcelable.Creator<Image> CREATOR =
        new Parcelable.Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
    };
    
    /**
     * A local image starts with the cross shown.
     */
    public Image(Uri uri, int index) {
        this.uri = uri;
        this.index = index;
        crossVisible = true;
        isRemote = false;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Returns an EXIF orientation code; remote images and a null Uri count as normal.
     */
    public int getOrientation() {
        if (isRemote) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        int orientation;
        if (uri == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        // Reads the rotation in degrees from the media store. A cursor with other than one row
        // shows a toast, but its first row is still read; without a row the image is not rotated.
        String[] columnsWanted = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(
                uri, columnsWanted, null, null, null
        );
        if (cursor == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        if (cursor.getCount() != 1) {
            Toast.makeText( context, String.format("Non-unary cursor"), Toast.LENGTH_LONG).show();
        }
        orientation = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        // media store degrees -> EXIF orientation codes
        switch (orientation) {
        case 90:
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
            break;
        case 180:
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
            break;
        case 270:
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
            break;
        }
        // Any other value, including 0 degrees, is returned unchanged. 0 equals
        // ExifInterface.ORIENTATION_UNDEFINED, which rotateMatrix treats as no rotation.
        return orientation;
    }
    
    /**
     * Only remote images have a Uri here: the file the download was saved to, taken from
     * remote.mLocal. Local images get null.
     */
    public Uri getUri() {
        if (isRemote) {
            Uri uri = Uri.parse("file://" + remote.mLocal);
            Log.i("Uri", uri.toString());
            return uri;
        }
        return null;
    }
    
    /**
     * Remote images delegate to RemoteBitmap. Local ones are decoded at full size through the
     * content resolver, and any open or read failure gives null.
     */
    public Bitmap retrieveBitmap() {
        if (isRemote) {
            return remote.getBitmap();
        }
        if (uri == null) {
            return null;
        }
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Appends the rotation for the code returned by getOrientation; normal and undefined codes
     * leave the matrix as it is.
     */
    public void rotateMatrix(Matrix m, int orientation)  {
        switch(getOrientation()) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.postRotate(270);
                break;
        }
    }
    
    /**
     * Scales by newWidth over the longer side, then appends the rotation. For 4000x3000 and 200,
     * the factor is 0.05.
     */
    public Matrix makeRectMatrix(int oldWidth, int oldHeight, int newWidth, int orientation) {
        Matrix m = new Matrix();
        float scaleFactor;
        if (oldWidth > oldHeight) {
            scaleFactor = (float)newWidth / oldWidth;
        } else {
            scaleFactor = (float)newWidth / oldHeight;
        }
        m.postScale( scaleFactor,  scaleFactor);
        rotateMatrix(m, orientation);
        return m;
    }
    
    public void makeThumb() {
        Bitmap b = this.retrieveBitmap();
        // An unreadable image clears the thumbnail.
        if (b == null) {
            setThumb(null);
            return;
        }
        int oldWidth = b.getWidth();
        int oldHeight = b.getHeight();
        // The square crop has the length of the shorter side, so for 4000x3000 the factor 0.05
        // turns the 3000-pixel square into 150 pixels.
        Matrix m = makeRectMatrix( oldWidth, oldHeight, 200, this.getOrientation());
        Bitmap nb;
        // crop the centered square
        if (oldWidth < oldHeight) {
            // Portrait images skip half the extra height, so 3000x4000 starts the square at y =
            // 500.
            nb = Bitmap.createBitmap(b, 0, (oldHeight-oldWidth)/2, oldWidth, oldWidth, m, true);
        } else {
            nb = Bitmap.createBitmap(b, (oldWidth-oldHeight)/2, 0, oldHeight, oldHeight, m, true);
        }
        
        setThumb(nb);
    }
    
    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
    
    /**
     * Returns true only when the server's first response line is "ok". Any I/O or protocol
     * failure, an undecodable image or any other answer gives false. The request is a blocking
     * network call, which Android does not allow on the main thread.
     */
    public boolean post(Comment comment) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost( "http://android.upload-service.example/image_add");

        MultipartEntity multi = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multi.addPart("v", new StringBody( "4"));
            multi.addPart("id", new StringBody( Integer.toString( comment.id )) );
            InputStream is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
            opts.inSampleSize = 2;
            Bitmap b = BitmapFactory.decodeStream(is, null, opts);
            is.close();
            if (b == null) {
                return false;
            }
            Matrix m = new Matrix();
            float scale;
            // Images under 1080 on both sides keep their size; otherwise the shorter side is
            // scaled to 1080, so 2000x1500 becomes 1440x1080.
            if (b.getWidth() < 1080 && b.getHeight() < 1080) {
                scale = 1f;
            } else {
                if (b.getWidth() > b.getHeight()) {
                    scale = 1080f / b.getHeight();
                } else {
                    scale = 1080f / b.getWidth();
                }
            }
            m.postScale( scale, scale);
            rotateMatrix(m, this.getOrientation());
            Bitmap nb = android.graphics.Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            // createBitmap can hand back the source itself when the matrix changes nothing, so the
            // source is recycled only when a new bitmap was made.
            if (nb != b) {
                b.recycle();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            nb.compress(Bitmap.CompressFormat.JPEG, 91, baos);
            byte[] ba = baos.toByteArray();
            baos.close();
            nb.recycle();
            // The part's file name is the last Uri path segment plus .jpg.
            multi.addPart("image", new ByteArrayBody(ba, uri.getLastPathSegment() + ".jpg"));
            post.setEntity(multi);
            HttpResponse resp = client.execute(post);
            String answer = EntityUtils.toString( resp.getEntity() );
            BufferedReader br = new BufferedReader(new StringReader(answer));
            String s;
            // The answer is read line by line: "ok", then the new image id on the second line.
            s = br.readLine();
            if ("ok".equals(s)) {
                Log.i("Image.post", "ok");
                id = Integer.parseInt(br.readLine());
                Attachment att = new Attachment( id );
                att.resolveUrl();
                comment.attachments.add( att );
                // The cross is hidden by setting the field directly, so the parent bar is not told
                // to redraw.
                crossVisible = false;
                return true;
            } else {
                Log.i("Image.post", "fail");
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public void setParent( PreviewBar pb ) {
        parent = pb;
    }
    
    /**
     * Redraws through the parent bar when one is set.
     */
    public void setCrossVisible(boolean newValue) {
        this.crossVisible = newValue;
        if (parent != null) {
            parent.updateImage(this);
        }
    }
    
    public boolean isCrossVisible() {
        return crossVisible;
    }

    public void setWaiting(boolean value) {
        waiting = value;
    }
    
    /**
     * True only for a remote image whose bitmap has not arrived yet.
     */
    public boolean isWaiting() {
        return isRemote && remote != null && remote.mBitmap == null;
    }

}
