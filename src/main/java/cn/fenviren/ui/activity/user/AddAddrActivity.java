/*
 * Edits one delivery address. With no "address" extra the screen adds a new address; with one, it
 * is prefilled from the passed Address and saves as an update or deletes it. saveAddress checks
 * the fields in a fixed order and posts the form to addrAdd or addrUpdate, and deleteAddress posts
 * to addrDelete. Each request carries its own tag (0, 1 or 2). A reply for any of those tags
 * reaches parseJsonWithTag, which sets RESULT_OK and closes the screen, and that result is what
 * tells the caller to reload. The address field, read once in onCreate, decides between add and
 * edit mode throughout.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Address;
import cn.fenviren.ui.activity.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新增、修改地址
 */
public class AddAddrActivity extends BaseActivity {

    /**
     * Each input field has a paired tip view. FocusTipListener hides the tip while its field has
     * focus and shows it again once focus leaves.
     */
    @ViewInject(R.id.name)
    private EditText nameEdit;
    @ViewInject(R.id.name_tip)
    private TextView nameTipView;
    @ViewInject(R.id.phone)
    private EditText phoneEdit;
    @ViewInject(R.id.phone_tip)
    private TextView phoneTipView;
    @ViewInject(R.id.addrinfo)
    private EditText addrEdit;
    @ViewInject(R.id.addrinfo_tip)
    private TextView addrTipView;
    @ViewInject(R.id.post_code)
    private EditText postCodeEdit;
    @ViewInject(R.id.post_code_tip)
    private TextView postCodeTipView;
    @ViewInject(R.id.addrtitle)
    private EditText addrTitleEdit;
    @ViewInject(R.id.addrtitle_tip)
    private TextView addrTitleTipView;

    @ViewInject(R.id.btn_delete)
    private ImageView deleteButton;

    /**
     * Address being edited, taken from the intent. Null means add mode, and both saveAddress and
     * deleteAddress branch on it or read it.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_addr);
        ViewUtils.inject(this);
        hideRightButton();
        // Must run before initView, which reads this field to choose the title, prefill the fields
        // and hide the delete button.
        address = (Address) getIntent().getSerializableExtra("address");
        initView();
    }

    private void initView() {
        nameEdit.setOnFocusChangeListener(new FocusTipListener(nameTipView));
        phoneEdit.setOnFocusChangeListener(new FocusTipListener(phoneTipView));
        addrEdit.setOnFocusChangeListener(new FocusTipListener(addrTipView));
        postCodeEdit.setOnFocusChangeListener(new FocusTipListener(postCodeTipView));
        addrTitleEdit.setOnFocusChangeListener(new FocusTipListener(addrTitleTipView));

        if (address == null) { //新增地址
            // Hiding the delete button in add mode keeps deleteAddress, which dereferences
            // address, from being reached while it is null.
            deleteButton.setVisibility(View.GONE);
            setTitleText("新增地址");
        } else { //修改地址
            setTitleText("修改地址");
            nameEdit.setText(address.getLinkman());
            phoneEdit.setText(address.getPhone());
            addrEdit.setText(address.getAddrinfo());
            postCodeEdit.setText(address.getPostcode());
            // The title is optional, so an empty stored one leaves the field as the layout set it
            // instead of writing an empty string.
            if (!TextUtils.isEmpty(address.getAddrtitle())) {
                addrTitleEdit.setText(address.getAddrtitle());
            }
        }
    }


    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_save: //保存
                saveAddress();
                break;
            case R.id.btn_delete: //删除地址
                deleteAddress();
                break;
        }
    }

    private void deleteAddress() {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("memberid", "" + UserSession.getInstance().getMemberId()));
        data.add(new BasicNameValuePair("addrid", "" + address.getAddrid()));
        // Tag 2 marks the delete request so parseJsonWithTag can tell its reply apart.
        post("member/addrDelete", data, 2);
    }

    private void saveAddress() {
        final String name = nameEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final String addrinfo = addrEdit.getText().toString();
        final String postCode = postCodeEdit.getText().toString();
        final String addrtitle = addrTitleEdit.getText().toString();

        // Checks stop at the first failure and show one toast, in this order: name, phone present,
        // phone format, address, postcode present, postcode length.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入收货人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            showToastRes(R.string.please_input_phone);
        } else if (!TimeUtils.isValidMobile(phone)) {
            showToastRes(R.string.please_input_right_phone);
        } else if (TextUtils.isEmpty(addrinfo)) {
            showToast("请输入详细地址");
        } else if (TextUtils.isEmpty(postCode)) {
            showToast("请输入邮编");
        } else if (postCode.length() != 6) {
            showToast("邮编不能少于6位");
        } else {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("memberid", "" + UserSession.getInstance().getMemberId()));
            // The title is optional and is only sent when filled in.
            if (!TextUtils.isEmpty(addrtitle)) {
                data.add(new BasicNameValuePair("addrtitle", addrtitle));
            }
            data.add(new BasicNameValuePair("linkman", name));
            data.add(new BasicNameValuePair("phone", phone));
            data.add(new BasicNameValuePair("postcode", postCode));
            data.add(new BasicNameValuePair("addrinfo", addrinfo));

            if (address == null) { //新增地址
                post("member/addrAdd", data, 0);
            } else { //修改地址
                // Only an update carries addrid, which identifies the stored address to replace.
                // Tag 1 instead of 0 separates the two replies.
                data.add(new BasicNameValuePair("addrid", "" + address.getAddrid()));
                post("member/addrUpdate", data, 1);
            }
        }
    }

    @Override
    public boolean parseJsonWithTag(String result, boolean is_from_cache, Object tag) {
        // Tags are compared by reference. Autoboxing goes through Integer.valueOf, which caches
        // small values, so a tag boxed from the same int literal is the same object.
        if (Integer.valueOf(0) == tag || Integer.valueOf(1) == tag) {
            // A result other than RESULT_CANCELED is what AddrMangerActivity needs on request code
            // 106 before it reloads its list.
            setResult(RESULT_OK);
            finish();
        } else if (Integer.valueOf(2) == tag) {
            setResult(RESULT_OK);
            finish();
        }
        return super.parseJsonWithTag(result, is_from_cache, tag);
    }

    /**
     * Toggles one tip view by focus alone, whatever the field contains.
     */
    private class FocusTipListener implements View.OnFocusChangeListener {
        private TextView tipView;

        public FocusTipListener(TextView tip) {
            tipView = tip;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {//获取焦点
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }
}
