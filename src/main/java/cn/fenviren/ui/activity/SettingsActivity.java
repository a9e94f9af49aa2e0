/*
 * Shows the account settings screen. Each button click goes through viewOnClick to open another
 * screen, check for updates, clear the cache after confirmation, or log out. The cache button
 * label shows the current cache size. It is read once in onCreate and again when clearing reports
 * completion through a Handler.
 */
package cn.fenviren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.fenviren.R;
import cn.fenviren.update.UpdateManager;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.FileUtils;
import cn.fenviren.ui.activity.user.BlackListActivity;
import cn.fenviren.ui.activity.user.ModifyPwdActivity;
import cn.fenviren.ui.activity.user.ModifyUserInfoActivity;
import cn.fenviren.ui.view.MyAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingsActivity extends BaseActivity{
	
	@ViewInject(R.id.btn_clear_cache)
	private Button clearCacheButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Injection must run after setContentView so the annotated button field is bound before
		// showCacheSize writes to it.
		ViewUtils.inject(this);
		setTitleText("设置");
		hideRightButton();
		showCacheSize();
	}
	

	private void showCacheSize() {
		String size = FileUtils.getCacheSize(this);
		clearCacheButton.setText("清除缓存   ("+size+")");
	}
	

	@Override
	public void viewOnClick(View v) {
		// The base handling runs first; the switch then acts only on this screen's button ids and
		// ignores any other id.
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_modify_user_info:
			startActivity(new Intent(this,ModifyUserInfoActivity.class));
			break;
		case R.id.btn_modify_pwd:
			startActivity(new Intent(this,ModifyPwdActivity.class));
			break;
		case R.id.btn_black_list:
			startActivity(new Intent(this,BlackListActivity.class));
			break;
		case R.id.btn_clear_cache:
			// Clearing is deferred to the confirm button; cancel only closes the dialog and leaves
			// the cache untouched.
			final MyAlertDialog dialog=new MyAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("您确定要清除缓存吗？");
			dialog.addCancelButton(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.addConfirmButton(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					clearCache();
				}
			});
			break;
		case R.id.btn_update:
			UpdateManager updateManager = UpdateManager.getInstance();
			updateManager.setListener(new UpdateManager.LaterListener() {
				
				@Override
				public void onLater() {
					
				}
			});
			updateManager.checkUpdate(this,true);
			break;
		case R.id.btn_about:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.btn_feedback:
			startActivity(new Intent(this,CSActivity.class));
			break;
			
		case R.id.btn_exit:
			// The session is ended before finishing with RESULT_OK, so the starting screen can
			// tell the user left through the exit button.
			UserSession.getInstance().logout();
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	private void clearCache(){
		// The callback shows progress for what 0 and finishes up for what 1; any other value is
		// consumed with no effect, since the callback always returns true.
		FileUtils.clearCache(this, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==0){
					showProgressDialog();
				}else if(msg.what==1){
					dismissProgressDialog();
					showToast("清除缓存成功");
					// The size is read again rather than assumed to be zero, so the label shows
					// whatever remains after clearing.
					String size = FileUtils.getCacheSize(SettingsActivity.this);
					clearCacheButton.setText("清除缓存   ("+size+")");
				}
				return true;
			}
		}));
		
	}
	
	
	

}
