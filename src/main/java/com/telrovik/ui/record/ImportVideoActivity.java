/*
 * Lists the device's video albums in a grid and starts ChoseVideoActivity for the tapped album. It
 * passes on that album's items and its own actionid and action extras. When the chooser returns a
 * non-cancelled result for request 200, this screen also finishes with RESULT_OK.
 */
package com.telrovik.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.ImageBucket;
import cn.fenviren.mode.ImageItem;
import cn.fenviren.ui.adapter.BucketAdapter;
import cn.fenviren.util.ImageBucketManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类功能说明：导入视频
 *
 *
 */
public class ImportVideoActivity extends com.telrovik.ui.BaseRecordActivity{

	
	private BucketAdapter adapter;
	private List<ImageBucket> buckets;
	private ImageBucketManager mediaHelper;
	/**
	 * Value 1 gives the video branches below; 0 would show the picture-album message.
	 */
	private int mediaType = 1;
	private GridView gridView;
	private TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_album);


		initViews();
	}

	public void initViews(){
        TextView titleLeft=(TextView) findViewById(R.id.titleLeft);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


		mediaHelper = ImageBucketManager.getInstance();
		mediaHelper.init(this);
		// The bucket list is kept so that a grid position can later be mapped to its album.
		buckets = mediaHelper.getImageBuckets(mediaType,false);

		gridView = (GridView) findViewById(R.id.gridView);
		tipView = (TextView) findViewById(R.id.tip);
		// A null or empty result shows the tip text and hides the grid; the adapter is still
		// attached.
		if(buckets == null || buckets.size() == 0){
			tipView.setVisibility(View.VISIBLE);
			if(mediaType == 0){
				tipView.setText("暂时没有图片相册记录");
			}
			else{
				tipView.setText("暂时没有视频相册记录");
			}
			gridView.setVisibility(View.GONE);
		}
		else{
			tipView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		adapter = new BucketAdapter(this, buckets);

		gridView.setAdapter(adapter);	
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the same bucket list the adapter was built from.
				ArrayList<ImageItem> list = buckets.get(position).imageList;
				Intent intent   = new Intent(ImportVideoActivity.this,ChoseVideoActivity.class); 
				intent.putExtra("datalist", list);
				// actionid defaults to -1 when the caller did not supply it.
				intent.putExtra("actionid",getIntent().getLongExtra("actionid", -1));
				intent.putExtra("action",getIntent().getStringExtra("action"));
				startActivityForResult(intent, 200);
			}


		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 (RESULT_CANCELED) keeps the album list open.
		if(resultCode==0)//取消
			return;
		
		// A completed choice ends this screen too, passing RESULT_OK back to its caller.
		if(requestCode == 200) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
