/*
 * Runs a shake-to-win draw. On creation it requests banner ads and the draw details, then fills
 * the rule, title and up to four prize slots once the details arrive. While resumed, an
 * accelerometer listener reports shakes. An accepted shake plays the prepared sound, vibrates and
 * submits a draw, and the result dialog clears the busy flag when it closes. Replies come back
 * through parseJsonWithTag or onRequestFailed and are told apart by the tag given to post: 0 for
 * details, 1 for a draw, 2 for ads.
 */
package cn.fenviren.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.AdJumpUtils;
import cn.fenviren.util.ShakeSensorListener;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.mode.Prize;
import cn.fenviren.mode.Shake;
import cn.fenviren.ui.view.TextSliderView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qd.recorder.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the slider click callback so each banner slide can open the advertisement stored at
 * its position.
 */
public class ShakeActivity extends BaseActivity implements com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener{
	@ViewInject(R.id.slider_layout)
	private SliderLayout sliderLayout;
	@ViewInject(R.id.rule)
	private TextView ruleText;
	@ViewInject(R.id.rl_price_0)
	private RelativeLayout price0Layout;
	@ViewInject(R.id.rl_price_1)
	private RelativeLayout price1Layout;
	@ViewInject(R.id.rl_price_2)
	private RelativeLayout price2Layout;
	@ViewInject(R.id.rl_price_3)
	private RelativeLayout price3Layout;
	
	@ViewInject(R.id.tv_price_0)
	private TextView price0Text;
	@ViewInject(R.id.tv_price_1)
	private TextView price1Text;
	@ViewInject(R.id.tv_price_2)
	private TextView price2Text;
	@ViewInject(R.id.tv_price_3)
	private TextView price3Text;
	@ViewInject(R.id.shake_title)
	private TextView shakeTitleText;
	
	@ViewInject(R.id.tv_price_name_0)
	private TextView price0NameText;
	@ViewInject(R.id.tv_price_name_1)
	private TextView price1NameText;
	@ViewInject(R.id.tv_price_name_2)
	private TextView price2NameText;
	@ViewInject(R.id.tv_price_name_3)
	private TextView price3NameText;
	
	
	/**
	 * The three arrays list the four prize slots in the same order, so index i in each refers to
	 * the same slot; initView fills them.
	 */
	private RelativeLayout [] prizeLayouts;
	private TextView [] prizeNameTexts;
	private TextView [] prizeValueTexts;
	
	/**
	 * Kept so onSliderClick can map a slide's stored position back to its advertisement; showAds
	 * replaces it on each call.
	 */
	private List<Advertisement> advertisements ;
	private  Shake shakeInfo;
	
	private ShakeSensorListener shakeListener;
	private SensorManager sensorManager;
	private MediaPlayer mediaPlayer;
	
	private boolean vibrateEnabled;
	/**
	 * Recomputed on each resume: it is false while the ringer mode is anything other than normal,
	 * which keeps the sound from being prepared or played.
	 */
	private boolean ringerNormal;
	
	Vibrator vibrator = null;
	/**
	 * Prevents overlapping draws: it is set when a shake starts a submission and cleared only by
	 * the result dialog's dismiss or cancel listener.
	 */
	private boolean shakeBusy= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		ViewUtils.inject(this);
		setTitleText("摇一摇");
		hideRightButton();
		initView();
	}
	
	
	private void initView() {
		// 奖品
			prizeValueTexts = new TextView[]{price0Text,price1Text,price2Text,price3Text};
			prizeNameTexts = new TextView[]{price0NameText,price1NameText,price2NameText,price3NameText};
			prizeLayouts = new RelativeLayout[]{price0Layout,price1Layout,price2Layout,price3Layout};
			shakeListener = new ShakeSensorListener(new ShakeSensorListener.ShakeListener(){

				@Override
				public void onShake() {
					// Shakes are ignored until the draw details have loaded, and while a draw is
					// pending or its result dialog is still open.
					if(shakeBusy==false &&shakeInfo!=null){
						shakeBusy = true;
						triggerFeedback();
						submitShake();
					}
				}
				
			});

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// Requests banner ads of type 4; both the reply and any failure arrive with tag 2.
		loadAds(4);
		loadShakeInfo();
	}
	
	private void showShakeInfo(){
		if(shakeInfo!=null){
			ruleText.setText(shakeInfo.getShakedesc());
			shakeTitleText.setText(shakeInfo.getShaketitle());
		}
		// At most four prizes are shown because there are four slots. With six prizes, len becomes
		// 4 and prizes 4 and 5 are not displayed. Slots past the list size are not touched here.
		if(shakeInfo!=null && shakeInfo.getPsList()!=null && shakeInfo.getPsList().size()!=0){
			int len = shakeInfo.getPsList().size();
			if(len>=4){
				len=4;
			}
			for(int i=0;i<len;i++){
				showPrize(i);
			}
		}
	}
	
	/**
	 * 显示奖品
	 * @param position
	 */
	private void showPrize(int position){
		// Expects a position valid for both the prize list and the slot arrays, which the cap in
		// showShakeInfo ensures. Type 0 gets a points suffix, type 1 a currency suffix, type 2 a
		// quantity label, and any other type shows its type text alone.
		prizeLayouts[position].setVisibility(View.VISIBLE);
		prizeNameTexts[position].setText(shakeInfo.getPsList().get(position).getPiName());
		if(shakeInfo.getPsList().get(position).getPrizeType() == 0){
			//积分
			prizeValueTexts[position].setText(shakeInfo.getPsList().get(position).getPrizeTypeStr()+"："+shakeInfo.getPsList().get(position).getPrizeNum()+"积分");
		}else if(shakeInfo.getPsList().get(position).getPrizeType() == 1){
			prizeValueTexts[position].setText(shakeInfo.getPsList().get(position).getPrizeTypeStr()+"："+shakeInfo.getPsList().get(position).getPrizeNum()+"元");
		}else if(shakeInfo.getPsList().get(position).getPrizeType() == 2){
			prizeValueTexts[position].setText(shakeInfo.getPsList().get(position).getPrizeTypeStr()+"： 数量："+shakeInfo.getPsList().get(position).getPrizeNum());
		}else{
			prizeValueTexts[position].setText(shakeInfo.getPsList().get(position).getPrizeTypeStr());
		}
	}

	/**
	 * 请求轮播图数据
	 */
	private void loadAds(int adtype) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("adtype",""+adtype));
		post("main/ads", params, 2);
	}
	
	/**
	 * 摇奖
	 */
	private void submitShake(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		// Relies on shakeInfo being set; onShake calls this only after the details have loaded.
		params.add(new BasicNameValuePair("shakeid",""+shakeInfo.getShakeid()));
		post("shake/submit", params, 1);
	}
	
	
	/**
	 * 获取摇一摇详情
	 */
	private void loadShakeInfo(){
		// No parameters are sent. An empty reply means no draw is running, and the screen offers
		// to close.
		post("shake/index", null, 0);
	}

	@Override
	public boolean parseJsonWithTag(String response, boolean isFromCache,
			Object tag) {
		// Tags are compared by reference. This matches because small ints passed to post are boxed
		// to the cached Integer instances, so a tag outside -128..127 would never match here.
		if(Integer.valueOf(0)==tag){
			//摇一摇详情
			if(TextUtils.isEmpty(response)){
				//当前没有摇一摇活动
				Util.showDialog(this, "提示", "当前没有摇摇乐活动，敬请期待", 1, false, new Handler(){
					@Override
					public void dispatchMessage(android.os.Message msg) {
						// Only what 1 from the dialog closes the screen.
						if(msg.what==1){
							finish();
						}
					};
				});
			}else {
				// fastjson maps the reply onto Shake; showShakeInfo then fills the rule, the title
				// and the prize slots.
				shakeInfo = JSON.parseObject(response, Shake.class);
				showShakeInfo();
			}
		}else if(Integer.valueOf(1)==tag){
			//提交摇奖返回数据
			if(!TextUtils.isEmpty(response)){
				// A non-empty reply counts as a win and carries the piid that showPrizeDialog
				// looks up. An empty reply is shown as no prize.
				JSONObject jsonObject = JSON.parseObject(response);
				showPrizeDialog(jsonObject,"");
			}else {
				showPrizeDialog(null,"谢谢参与!");
			}
		}else if(Integer.valueOf(2)==tag){
			//显示轮播图
			List<Advertisement> list = JSON.parseArray(response, Advertisement.class);
			showAds(list);
		}
		return super.parseJsonWithTag(response, isFromCache, tag);
	}
	
	@Override
	public void onRequestFailed(Object tag, int errorCode, String errorMsg) {
		if(Integer.valueOf(2)==tag){
			showAds(null);
		}else if(Integer.valueOf(1)==tag){
			// Codes 1030 to 1033 show the round-ended message and 1036 the out-of-draws message;
			// any other code shows the no-prize text. Every branch opens the dialog, and closing
			// it clears shakeBusy.
			if(errorCode==1030 || errorCode==1031 || errorCode==1032 || errorCode==1033){
				showPrizeDialog(null,"上轮摇奖已结束!");
			}else if(errorCode==1036){
				showPrizeDialog(null,"您的摇奖次数已用完!");
			}else {
				showPrizeDialog(null,"谢谢参与!");
			}
		}else if(Integer.valueOf(0)==tag){
			// A failed details load shows the error text, and the screen closes when the dialog
			// reports what 1.
			Util.showDialog(this, "提示", errorMsg, 1, false, new Handler(){
				@Override
				public void dispatchMessage(android.os.Message msg) {
					if(msg.what==1){
						finish();
					}
				};
			});
		}
	}
	
	
	/**
	 * 显示摇奖结果的dialog
	 */
	private void showPrizeDialog(JSONObject jsonObject,String msg) {
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_no_get_prize);
		ImageButton ib = (ImageButton) dialog.findViewById(R.id.ib_close);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Touches outside do not close the dialog, so draws stay blocked until the close button or
		// back press. Both the dismiss and the cancel listener clear shakeBusy so the next shake
		// is accepted.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				shakeBusy=false;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				shakeBusy=false;
			}
		});
		final TextView tvContent = (TextView) dialog.findViewById(R.id.price_content);
		TextView description = (TextView) dialog.findViewById(R.id.description);
		if(jsonObject!=null){
			description.setVisibility(View.VISIBLE);
			int piid = jsonObject.getInteger("piid");
			Prize prize =null;
			// Matches the returned piid against the loaded prizes. When none matches, the text
			// points the user to the prize list instead.
			for(Prize p:shakeInfo.getPsList()){
				if(piid == p.getPiid()){
					prize= p;
					break;
				}
			}
			tvContent.setText("恭喜您中奖了！");
			if(prize!=null){
				if(prize.getPrizeType() == 0){
					description.setText("您中了"+prize.getPiName()+"得到"+prize.getPrizeTypeStr()+"："+prize.getPrizeNum()+"积分");
				}else if(prize.getPrizeType() == 1){
					description.setText("您中了"+prize.getPiName()+"得到"+prize.getPrizeTypeStr()+"："+prize.getPrizeNum()+"元");
				}else{
					description.setText("您中了"+prize.getPiName()+"得到"+prize.getPrizeTypeStr());
				}
			}else{
				description.setText("请到奖品列表中查看");
			}
			
		}else{
			// Without a winning result the description is hidden, and msg becomes the main text,
			// or the default no-prize text when msg is empty.
			description.setVisibility(View.GONE);
			if(TextUtils.isEmpty(msg)){
				tvContent.setText("谢谢参与!");
			}else{
				tvContent.setText(msg);
			}
		}
		dialog.show();
		//添加dialog的宽高
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		// Sizing runs after show(). The width is the display width minus dpToPx of 60: a
		// 1080-pixel-wide display where dpToPx returns 180 gives a 900-pixel dialog, centered.
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		
		Point outSize = new Point();
		outSize.x = display.getWidth();
		lp.width = outSize.x-TimeUtils.dpToPx(this, 60f);
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	}
	
	/**
	 * 显示轮播图
	 * @param _advertisements
	 */
	private void showAds(List<Advertisement> _advertisements){
		advertisements = _advertisements;
		// A null list, as passed after a failed request, or an empty list hides the slider and
		// stores the given value as advertisements.
		if(advertisements==null || advertisements.size()==0){
			sliderLayout.setVisibility(View.GONE);
			return;
		}
		sliderLayout.setVisibility(View.VISIBLE);
		for(int i=0;i<advertisements.size();i++){
			String url = advertisements.get(i).getImgurl();
			String name = advertisements.get(i).getRemark();
			TextSliderView textSliderView = new TextSliderView(this);
			textSliderView
					.description(name)
					.image(url)
					.setOnSliderClickListener(this);
			// The index goes into the slide's bundle so onSliderClick can find the matching
			// advertisement.
			textSliderView.getBundle().putInt("position", i);
			textSliderView.empty(R.drawable.default_pic);
			textSliderView.error(R.drawable.default_pic);

			sliderLayout.addSlider(textSliderView);
			sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
			com.daimajia.slider.library.Indicators.PagerIndicator pagerIndicator = (PagerIndicator) findViewById(presetIndicator.getResourceId());
			pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel, R.drawable.pager_indicator_nor);
			sliderLayout.setCustomIndicator(pagerIndicator);
			sliderLayout.setCustomAnimation(new DescriptionAnimation());
		}
	}


	@Override
	public void onSliderClick(BaseSliderView slider) {
		int position = slider.getBundle().getInt("position");
		// The position indexes the advertisements list that showAds stored when the slides were
		// built.
		AdJumpUtils.jump(this, advertisements.get(position));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto cycling starts here and stops in onStop.
		sliderLayout.startAutoCycle();
		
		//注冊监听器
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Registered in onResume and removed in onPause, so shakes are only detected while the
		// screen is in front.
		sensorManager.registerListener(shakeListener, 
		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		SensorManager.SENSOR_DELAY_NORMAL);

		//获取音量和振动支持
		ringerNormal = true;
		
		// ringerNormal is reset to true on each resume, then turned off unless the ringer mode is
		// normal.
		if(ringerNormal){
			AudioManager audioService = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
				ringerNormal = false;
			}
		}
		
		if(ringerNormal){
			// playSound only prepares the player; playback starts in triggerFeedback.
			playSound();
		}
		// Vibration is re-enabled on each resume; triggerFeedback checks this flag before
		// vibrating.
		vibrateEnabled = true;		
	}
	
	@Override
	public void onPause() {
		sensorManager.unregisterListener(shakeListener);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		sliderLayout.stopAutoCycle();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(mediaPlayer != null){
			// playSound creates at most one player, so a single release covers it.
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	private void playSound(){
		// Preparation happens once: later resumes find mediaPlayer already set and skip it.
		if(ringerNormal && mediaPlayer==null){
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(completionListener);
			
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.shake_sound_male);
			try {
				mediaPlayer.setDataSource(
					file.getFileDescriptor(),file.getStartOffset(),file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);//声音
				// Volume is 0.1 of full on both channels. prepare() completes synchronously, so
				// start() can be called directly later.
				mediaPlayer.prepare();
			}catch (IOException ioe){
				// On an IO failure the player is released and cleared, so triggerFeedback plays
				// nothing and a later resume tries again.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	//播放晃动提示
	private void triggerFeedback(){
		//播放音乐
		if(ringerNormal && mediaPlayer!=null){
			// Each start plays the full sound because the completion listener rewinds after every
			// play.
			mediaPlayer.start();
		}
		
		//振动
		if(vibrateEnabled){
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds per accepted shake.
			vibrator.vibrate(200L);
		}
	}
	
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds to the start so the next start() plays the whole sound again.
			mediaPlayer.seekTo(0);
		}
	};
}
