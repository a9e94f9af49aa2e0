/*
 * Groups the device's images or videos into folders (buckets) by reading MediaStore through a
 * ContentResolver. One shared instance holds the bucket list; init must run before
 * getImageBuckets, because loadImages uses the context and resolver set there. getImageBuckets
 * clears the list, refills it through loadImages and returns that same list object, so a later
 * call changes a list that earlier callers still hold.
 */
package cn.fenviren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import cn.fenviren.mode.ImageBucket;
import cn.fenviren.mode.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageBucketManager{

    private Context context;
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    private ContentResolver resolver;
    /**
     * Created lazily on the first getInstance call, with no synchronization.
     */
    private static ImageBucketManager instance = null;

    private ImageBucketManager() {
    }

    public static ImageBucketManager getInstance() {
        if (instance == null) {
            instance = new ImageBucketManager();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        resolver = context.getContentResolver();
    }

    /**
     * Type 0 queries images sorted by date added; any other value queries videos with no sort
     * order.
     */
    private void loadImages(int type) {
        Cursor cursor;
        if (type == 0) {
            String[] projection = {Media._ID, Media.BUCKET_ID,
                    Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
                    Media.SIZE, Media.BUCKET_DISPLAY_NAME};
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.DATE_ADDED);
        } else {
            String[] videosProjection = {Media._ID, Media.BUCKET_ID, Media.DATA,
                    Media.DISPLAY_NAME, Media.TITLE, Media.SIZE, Media.BUCKET_DISPLAY_NAME};
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videosProjection,
                    null, null, null);
        }

        // An empty result skips the loop, and the cursor is still closed below.
        if (cursor.moveToFirst()) {
            int _id;
            int bucketId;
            int data;
            int bucketDisplayName;

            String path;
            String bucket_Id;
            String name;

            _id = cursor.getColumnIndexOrThrow(Media._ID);
            bucketId = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
            data = cursor.getColumnIndexOrThrow(Media.DATA);
            bucketDisplayName = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
            do {
                String _img_id = cursor.getString(_id);
                path = cursor.getString(data);
                name = cursor.getString(bucketDisplayName);
                bucket_Id = cursor.getString(bucketId);

                // Linear search by bucket id, so each row costs time in proportion to the number
                // of buckets found so far.
                ImageBucket bucket = null;
                for (ImageBucket ib : buckets){
                    if (ib.bucketId.equals(bucket_Id)){
                        bucket = ib;
                        break;
                    }
                }
                if (bucket == null){
                    bucket = new ImageBucket();
                    bucket.bucketId = bucket_Id;
                    bucket.imageList = new ArrayList<ImageItem>();
                    bucket.bucketName = name;
                    String myPath = FileUtils.getImageDir(context);
                    // New buckets from the camera folder or the app's own image directory go to
                    // the front of the list and all others go to the end.
                    if (path.indexOf("/DCIM/Camera") != -1){
                        buckets.add(0, bucket);
                    }
                    else if (path.indexOf(myPath.substring(0, myPath.length() - 1)) != -1){
                        buckets.add(0, bucket);
                    }
                    else{
                        buckets.add(bucket);
                    }
                }
                else if (path.indexOf("/DCIM/Camera") != -1){
                    buckets.remove(bucket);
                    buckets.add(0, bucket);
                }

                bucket.count++;
                ImageItem imageItem = new ImageItem();
                imageItem.imageId = _img_id;
                imageItem.imagePath = path;
                // Each item is inserted at index 0, which reverses the cursor order; for images
                // sorted oldest first, this puts the newest first.
                bucket.imageList.add(0, imageItem);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public List<ImageBucket> getImageBuckets(int type, boolean byCategory) {
        buckets.clear();
        loadImages(type);
        return buckets;
    }

}
