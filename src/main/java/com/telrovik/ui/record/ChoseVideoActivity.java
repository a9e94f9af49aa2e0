/*
 * Shows the videos of one album in a grid and lets the user pick one, then opens the player for
 * it. The album's items arrive in the "datalist" extra. Selection lives in selectedPaths, a list
 * shared with ImageGridAdapter, which reports changes back through a listener and a Handler. On
 * confirm, a 240x240 thumbnail of the first path is saved and VideoPlayerActivity is started with
 * request 201. A non-cancelled result from it ends this screen with RESULT_OK.
 */
package com.telrovik.ui.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.mode.ImageItem;
import cn.fenviren.ui.adapter.ImageGridAdapter;
import cn.fenviren.util.FileUtils;
import cn.fenviren.util.ImageBucketManager;

import com.telrovik.util.BmpWriter;
import com.telrovik.ui.BaseRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class ChoseVideoActivity extends BaseRecordActivity {

    private List<ImageItem> imageList;
    private ImageGridAdapter adapter; // 自定义的适配器
    private ImageBucketManager mediaHelper;
    private GridView gridView;
    private Button confirmButton;
    // 已选视频路径
    public ArrayList<String> selectedPaths = null;

    /**
     * The adapter is given this handler; message 0 shows the "at most 1 video" toast.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ChoseVideoActivity.this, "最多选择1个视频",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_album_photos);
        initViews();

    }

    private void initViews() {
        TextView titleLeft = (TextView) findViewById(R.id.titleLeft);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        imageList = (List<ImageItem>) intent.getSerializableExtra("datalist");
        // Created only when absent, so a list that already exists keeps its selections.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }

        mediaHelper = ImageBucketManager.getInstance();
        mediaHelper.init(this);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(this, imageList, handler);

        adapter.setSelectedPaths(selectedPaths);

        gridView.setAdapter(adapter);
        // The label comes from the shared list's size, not from selectionCount; with one path
        // selected it reads "完成(1)".
        adapter.setSelectionListener(new ImageGridAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectionCount) {
                if (selectedPaths.size() > 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setText("完成("
                            + selectedPaths.size() + ")");
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setText("完成");
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Redraws the grid so selection marks update after a tap.
                adapter.notifyDataSetChanged();
            }

        });

        // The block at the end gives the button the same initial state the selection listener
        // would set.
        confirmButton = (Button) findViewById(R.id.bt);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.size() > 0) {
                    // Only the first selected path is used. Its thumbnail file name is the current
                    // time in milliseconds.
                    Bitmap bitmap = MediaRecorderActivity.getVideoThumbnail(
                            selectedPaths.get(0), 240, 240);
                    String imagePath = FileUtils.getImageDir(ChoseVideoActivity.this)
                            + System.currentTimeMillis() + ".jpg";
                    BmpWriter.saveBitmap(bitmap, imagePath);
                    Intent intent = new Intent(ChoseVideoActivity.this,
                            VideoPlayerActivity.class);
                    intent.putExtra("path", selectedPaths.get(0));
                    intent.putExtra("imagePath", imagePath);
                    // actionid and action are passed on from this activity's own intent; a missing
                    // actionid becomes -1.
                    intent.putExtra("actionid",
                            getIntent().getLongExtra("actionid", -1));
                    intent.putExtra("action",
                            getIntent().getStringExtra("action"));
                    startActivityForResult(intent, 201);
                }
            }
        });
        if (selectedPaths.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setText("完成("
                    + selectedPaths.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText("完成");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared list, so the adapter's copy of the reference is emptied too.
        if (selectedPaths != null) {
            selectedPaths.clear();
            selectedPaths = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is RESULT_CANCELED, so the user stays on this screen.
        if (resultCode == 0)// 取消
            return;

        // A completed player result closes this screen with RESULT_OK, which ImportVideoActivity's
        // request 200 then receives.
        if (requestCode == 201) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
