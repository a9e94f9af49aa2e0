/*
 * Runs a QR code scanner with two input paths that meet at the same result handler. In the camera
 * path, onResume waits for the preview surface, initCamera opens the CameraManager driver and
 * creates a CaptureActivityHandler, and handleDecode passes each decoded text to
 * handleResultString. In the album path, onActivityResult looks up the picked image's file path, a
 * worker thread decodes it with decodeFromFile, and photoScanHandler passes the text back on the
 * main thread. handleResultString either opens a link page or sends one of six server requests,
 * each tagged 0 to 5. parseJsonWithTag and onRequestFailed branch on those same tags: success
 * dialogs close the activity, and failure dialogs restart the preview through captureHandler.
 */
package cn.fenviren.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.ui.view.MyAlertDialog;
import cn.fenviren.zxing.camera.CameraManager;
import cn.fenviren.zxing.decoding.BitmapLuminanceSource;
import cn.fenviren.zxing.decoding.CaptureActivityHandler;
import cn.fenviren.zxing.decoding.InactivityTimer;
import cn.fenviren.zxing.view.ViewfinderView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,OnClickListener{
	/**
	 * Created in initCamera and set back to null in onPause, so it exists only while the camera is
	 * open; the result dialogs use it to restart the preview.
	 */
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Records whether the preview surface exists, so that onResume and surfaceCreated open the
	 * camera exactly once between them.
	 */
	private boolean hasSurface;
	/**
	 * Set to null on every resume and passed as is, along with characterSet, to the
	 * CaptureActivityHandler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * True only when the ringer is in normal mode; it controls both whether the beep player is
	 * built and whether it plays.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private ProgressDialog scanProgressDialog;
	/**
	 * Set from the media store row of the picked image and read by the decoding thread.
	 */
	private String photoPath;
	/**
	 * Written by the worker thread in decodeFromFile and read on the main thread when the success
	 * message arrives.
	 */
	private Bitmap scanBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // CameraManager must be initialised here, before onResume can call CameraManager.get() to
        // open or close the driver.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		ImageButton mButtonBack = (ImageButton) this.findViewById(R.id.ib_back);
		mButtonBack.setOnClickListener(this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
		ImageButton mImageButton = (ImageButton) findViewById(R.id.ib_right);
		mImageButton.setOnClickListener(this);
		// The album button is hidden, so its branch in onClick runs only if the button is made
		// visible again.
		mImageButton.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.ib_right:
				// 打开手机中的相册
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
				// Request code 100 must match the case in onActivityResult, which is where the
				// picked image is decoded.
				startActivityForResult(wrapperIntent, 100);
				break;
		}
	}

	/**
	 * 选择回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 100:
					// Reads the file path of the chosen content URI from the DATA column; if the
					// cursor has no row, photoPath keeps its earlier value.
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
					if (cursor.moveToFirst()) {
						photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					cursor.close();

					scanProgressDialog = new ProgressDialog(MipcaActivityCapture.this);
					scanProgressDialog.setMessage("正在扫描...");
					// The dialog cannot be cancelled, so the user has to wait until
					// photoScanHandler dismisses it on the success or the failure message.
					scanProgressDialog.setCancelable(false);
					scanProgressDialog.show();

					// Decoding runs off the main thread, so results come back as messages: what
					// 300 carries the decoded text and what 303 carries the failure text.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Result result = decodeFromFile(photoPath);
							if (result != null) {
								Message m = photoScanHandler.obtainMessage();
								m.what = 300;
								m.obj = result.getText();
								photoScanHandler.sendMessage(m);
							} else {
								Message m = photoScanHandler.obtainMessage();
								m.what = 303;
								m.obj = "Scan failed!";
								photoScanHandler.sendMessage(m);
							}
						}
					}).start();

					break;

			}
		}
	}


	/**
	 * 扫描二维码图片的方法
	 */
	public Result decodeFromFile(String path) {
		Result result = null;
		if (!TextUtils.isEmpty(path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码


			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 先获取原大小

			// With inJustDecodeBounds set, this call reads only the image size into options and
			// returns no pixels, so scanBitmap holds null until the second decode.
			scanBitmap = BitmapFactory.decodeFile(path, options);

			options.inJustDecodeBounds = false; // 获取新的大小

			// Scales the image so its height comes out near 200 pixels. For example, a height of
			// 1000 gives 5, so about one pixel in five is kept on each axis. Heights under 200
			// give 0, which the next check raises to 1.
			int sampleSize = (int) (options.outHeight / (float) 200);

			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			scanBitmap = BitmapFactory.decodeFile(path, options);

			BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			// QRCodeReader reads only QR codes, so other barcode formats in a picked image come
			// back as NotFoundException and a null result.
			QRCodeReader reader = new QRCodeReader();
			try {

				result = reader.decode(bitmap1, hints);

			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity. That is the main thread, so handleMessage can safely touch
	 * dialogs and views.
	 */
	private Handler photoScanHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the progress dialog closes on both the success
			// message and the failure message.
			scanProgressDialog.dismiss();
			switch (msg.what) {
				case 300:
					handleResultString((String) msg.obj, scanBitmap);
					break;
				case 303:
					Toast.makeText(MipcaActivityCapture.this, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					break;
			}
		}
	};

	@Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera reopens at once; otherwise surfaceCreated
        // opens it after the callback registered below fires.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Must run after playBeep has been worked out, because initBeep builds the player only
        // when playBeep is true.
        initBeep();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Stops the decode handler before closeDriver releases the camera. Setting it to null
            // makes the next initCamera build a fresh handler.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Entry point for camera scans: it resets the inactivity timer and beeps or vibrates, which
     * the album path does not do, and then hands the text to the shared handleResultString.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
		playBeepAndVibrate();
        String resultString = result.getText();
		handleResultString(resultString, barcode);
    }

	/**
	 * Empty text shows a failure toast. A payment link opens WebActivity. Any other text must
	 * split on "&" into exactly four parts, with the third holding stype= and the fourth holding
	 * id=; the stype value then picks the action.
	 */
	private void handleResultString(String resultStr, Bitmap bitmap) {
		if (TextUtils.isEmpty(resultStr)) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			LogUtils.info("MipcaActivityCapture", "二维码扫描：" + resultStr);
			// 判断支付链接请求
			if (resultStr.startsWith("http://")&&resultStr.contains("stype=0003")) {
				Intent intent = new Intent(MipcaActivityCapture.this, WebActivity.class);
				intent.putExtra("link",resultStr);
				startActivity(intent);
				MipcaActivityCapture.this.finish();
			}else{
				String[] urls=resultStr.split("&");
				// Example: "a&b&stype=0002&id=12864" splits into four parts, giving stype "0002"
				// and id "12864". A string with three or five parts falls through to the
				// unrecognised-code toast.
				if(urls.length==4&&urls[2].contains("stype=")&&urls[3].contains("id=")){
					String stype="";String id="";
					// "stype=0001"
					if(TextUtils.isEmpty(urls[2].split("=", -1)[1])){
						stype="";
					}else stype=urls[2].split("=", -1)[1];
					// "id=12864"
					if(TextUtils.isEmpty(urls[3].split("=", -1)[1])){
						id="";
					}else id=urls[3].split("=", -1)[1];
					// Stype 0002 and stypes 0004 to 0007 are merchant-only, meaning user type 1.
					// Other users get a toast and an immediate preview restart; merchants get a
					// confirm dialog whose cancel button restarts the preview.
					if (stype.equals("0002")){
						if(UserSession.getInstance().getUserType() != 1){
							showToast("您不是商户，暂时无法扫码该码");
							captureHandler.sendEmptyMessage(R.id.restart_preview);
						}else{
							// id is reassigned above, so it is not effectively final; this final
							// copy is what lets the anonymous listener capture it.
							final String s=id;
							final MyAlertDialog tipDg = new MyAlertDialog(this);
							tipDg.setTitle("提示");
							tipDg.setMessage("扫描成功");
							tipDg.addCancelButton("取消", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									captureHandler.sendEmptyMessage(R.id.restart_preview);
								}
							});
							tipDg.addConfirmButton("发货", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									requestDelivery(s);
								}
							});
						}
					}else if(stype.equals("0001")){
						// Stype 0001 has no merchant check and no confirm dialog, so the sign-in
						// request is sent straight away.
						signIn(id);
					}else if(stype.equals("0004")){
						if(UserSession.getInstance().getUserType() != 1){
							showToast("您不是商户，暂时无法扫码该码");
							captureHandler.sendEmptyMessage(R.id.restart_preview);
						}else{
							final String s=id;
							final MyAlertDialog tipDg = new MyAlertDialog(this);
							tipDg.setTitle("提示");
							tipDg.setMessage("扫描成功");
							tipDg.addCancelButton("取消", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									captureHandler.sendEmptyMessage(R.id.restart_preview);
								}
							});
							tipDg.addConfirmButton("确定", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									confirmMeet(s);
								}
							});
						}
					}else if(stype.equals("0005")){
						if(UserSession.getInstance().getUserType() != 1){
							showToast("您不是商户，暂时无法扫码该码");
							captureHandler.sendEmptyMessage(R.id.restart_preview);
						}else{
							final String s=id;
							final MyAlertDialog tipDg = new MyAlertDialog(this);
							tipDg.setTitle("提示");
							tipDg.setMessage("扫描成功");
							tipDg.addCancelButton("取消", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									captureHandler.sendEmptyMessage(R.id.restart_preview);
								}
							});
							tipDg.addConfirmButton("发货", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									checkPrize(s);
								}
							});
						}
					}else if(stype.equals("0006")){
						if(UserSession.getInstance().getUserType() != 1){
							showToast("您不是商户，暂时无法扫码该码");
							captureHandler.sendEmptyMessage(R.id.restart_preview);
						}else{
							final String s=id;
							final MyAlertDialog tipDg = new MyAlertDialog(this);
							tipDg.setTitle("提示");
							tipDg.setMessage("扫描成功");
							tipDg.addCancelButton("取消", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									captureHandler.sendEmptyMessage(R.id.restart_preview);}
							});
							tipDg.addConfirmButton("验证", new OnClickListener() {
								public void onClick(View v) {
									tipDg.dismiss();
									verifyCoupon(s);
								}
							});
						}
					}else if(stype.equals("0007")){
						if(UserSession.getInstance().getUserType() != 1){
							showToast("您不是商户，暂时无法扫码该码");
							captureHandler.sendEmptyMessage(R.id.restart_preview);
						}else{
							final String s=id;
							final MyAlertDialog tipDg = new MyAlertDialog(this);
							tipDg.setTitle("提示");
							tipDg.setMessage("扫描成功");
							tipDg.addCancelButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
									tipDg.dismiss();
									captureHandler.sendEmptyMessage(R.id.restart_preview);
								}
							});
							tipDg.addConfirmButton("发货", new OnClickListener() {
								@Override
								public void onClick(View v) {
									tipDg.dismiss();
									checkActivityPrize(s);
								}
							});
						}
					}else{
						showToast("无法识别的二维码");
						// The restart is delayed by 2000 ms, which leaves the toast visible before
						// scanning resumes.
						captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,2000);
					}
				}else{
					showToast("无法识别的二维码");
					captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,2000);
				}
			}
		}
	}

	/**
	 * Like the other request helpers, this sends the session phone number plus one id. The tags
	 * map as follows: 0 is delivery, 1 is sign-in, 2 is meet, 3 is shake prize, 4 is coupon and 5
	 * is activity prize.
	 */
	private void checkPrize(String spid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("spid",spid));

		this.post("shake/prizeCheck",params,3);
	}

	private void requestDelivery(String orderid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("orderid",orderid));

		this.post("mall/delivery",params,0);
	}

	private void signIn(String signid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("signactid",signid));

		this.post("signAct/index",params,1);
	}

	private void confirmMeet(String signid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("meetid",signid));

		this.post("meet/confirm",params,2);
	}

	private void verifyCoupon(String mbouponid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("mbouponid",mbouponid));

		this.post("member/mBpVerification",params,4);
	}

	private void checkActivityPrize(String apid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("apid",apid));

		this.post("activity/prizeCheck",params,5);
	}

	/**
	 * Each success dialog here finishes the activity rather than restarting the preview, and the
	 * superclass result is returned in every case. The == test compares Integer references, so it
	 * matches only if the tag is the same cached instance that autoboxing of a small int returns.
	 */
	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		if(Integer.valueOf(0) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage("验证成功，可以进行发货");
			myAlertDialog.addConfirmButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					finish();
				}
			});
		}else if(Integer.valueOf(1) == tag){
			// Only the sign-in response is parsed; showSignDialog reads the signactpicurl and info
			// fields from it.
			JSONObject jsonObject=JSON.parseObject(json);
			showSignDialog(jsonObject);
		}else if(Integer.valueOf(2) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage("验证成功，可以进行约团");
			myAlertDialog.addConfirmButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					finish();
				}
			});
		}else if(Integer.valueOf(3) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage("验证成功，可以进行发奖品");
			myAlertDialog.addConfirmButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					finish();
				}
			});
		}else if(Integer.valueOf(4) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage("优惠券验证成功，可以进行兑换");
			myAlertDialog.addConfirmButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					finish();
				}
			});
		}else if(Integer.valueOf(5) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage("活动奖品验证成功，可以进行发奖品");
			myAlertDialog.addConfirmButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					finish();
				}
			});
		}
		return super.parseJsonWithTag(json,cache,tag);
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if(Integer.valueOf(0) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage(errMsg);
			myAlertDialog.addConfirmButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					captureHandler.sendEmptyMessage(R.id.restart_preview);
				}
			});
		}else if(Integer.valueOf(1) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage(errMsg);
			myAlertDialog.addConfirmButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					captureHandler.sendEmptyMessage(R.id.restart_preview);
				}
			});
		}else if(Integer.valueOf(2) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage(errMsg);
			myAlertDialog.addConfirmButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					captureHandler.sendEmptyMessage(R.id.restart_preview);
				}
			});
		}else if(Integer.valueOf(3) == tag || Integer.valueOf(4) == tag || Integer.valueOf(5) == tag){
			final MyAlertDialog myAlertDialog=new MyAlertDialog(this);
			myAlertDialog.setCancelableOnTouchOutside(false);
			myAlertDialog.setMessage(errMsg);
			myAlertDialog.addConfirmButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					captureHandler.sendEmptyMessage(R.id.restart_preview);
				}
			});
		}
	}

	private void showSignDialog(JSONObject jsonObject){
		final Dialog signDialog = new Dialog(this, R.style.MyDialog);
		signDialog.setContentView(R.layout.dialog_act_sign_suc);
		ImageView img=(ImageView)signDialog.findViewById(R.id.sign_img);
		TextView info = (TextView)signDialog.findViewById(R.id.info);
		ImageLoader.displayImage(this, img, jsonObject.getString("signactpicurl"));
		Button btnClose = (Button)signDialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				signDialog.dismiss();
				finish();
			}
		});
		// If info is missing or empty, the text view is hidden instead of showing a blank line.
		if(TextUtils.isEmpty(jsonObject.getString("info"))) {
			info.setVisibility(View.GONE);
		}else
			info.setText(jsonObject.getString("info"));

		signDialog.show();

		//设置对话框宽度为屏幕宽度减去40dp
		WindowManager manager = signDialog.getWindow().getWindowManager();
		Display display = manager.getDefaultDisplay();
		//获取对话框当前的参数值
		WindowManager.LayoutParams lp = signDialog.getWindow().getAttributes();
		Point outSize = new Point();
		outSize.x = display.getWidth() - TimeUtils.dpToPx(this, 40.0F);
		lp.width = outSize.x;
		lp.y = 0;
		signDialog.getWindow().setAttributes(lp);
	}

    /**
     * If opening the driver throws an IOException or a RuntimeException, a toast is shown and no
     * handler is created, so captureHandler stays null until a later successful open.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            showToast("无法打开相机");
            return;
        } catch (RuntimeException e) {
            showToast("无法打开相机");
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard stops a second initCamera when onResume has already opened the
        // camera for a surface that still exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait, instead of
        // opening the camera on a surface that is gone.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null whenever the camera is closed or failed to open; see initCamera and onPause.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * The player is built at most once per instance because of the null check. The volume control
     * stream is set so the hardware volume keys adjust the music stream that the beep plays on.
     */
    private void initBeep() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If preparing the beep fails, the player is set to null, so playBeepAndVibrate
                // skips the sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // vibrate is set to true in every onResume, so each camera decode vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    private final OnCompletionListener beepListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding on completion lets the next start() play the beep again from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };



}
