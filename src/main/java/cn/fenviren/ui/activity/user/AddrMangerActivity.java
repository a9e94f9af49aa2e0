/*
 * Lists the member's saved addresses and opens AddAddrActivity to add one or to edit a tapped row.
 * loadAddresses posts the session phone number with tag 0. parseJsonWithTag then replaces both the
 * addresses field and the adapter's data with the reply. Add and edit both use request code 106,
 * and any result other than RESULT_CANCELED on that code triggers a full reload.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.mode.Address;
import cn.fenviren.ui.adapter.AddressAdapter;
import cn.fenviren.ui.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 地址管理
 */
public class AddrMangerActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView addressListView;

    private AddressAdapter addressAdapter;
    /**
     * Rows as last parsed. Item clicks index into this list, so it must stay in step with what the
     * adapter shows.
     */
    private List<Address> addresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_manger);
        ViewUtils.inject(this);
        hideRightButton();
        setTitleText("地址管理");
        initView();
    }

    private void initView() {
        addresses = new ArrayList<Address>();
        addressAdapter = new AddressAdapter(this, addresses);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddrMangerActivity.this, AddAddrActivity.class);
                // The tapped Address travels as the "address" extra, which is what switches
                // AddAddrActivity into edit mode.
                intent.putExtra("address", (Serializable) addresses.get(position));
                startActivityForResult(intent, 106);
            }
        });
        loadAddresses();
    }

    private void loadAddresses() {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        post("member/addrList", data, 0);
    }

    @Override
    public boolean parseJsonWithTag(String result, boolean is_from_cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            // The parsed list replaces the field instead of merging into it, so each reload shows
            // exactly the server's current rows.
            addresses = JSON.parseArray(result, Address.class);
            if (addresses == null || addresses.size() == 0) {
                TextView tv = (TextView) findViewById(R.id.list_tip);
                tv.setVisibility(View.VISIBLE);
                // A null or empty reply gives the adapter a fresh empty list, so the adapter never
                // holds null and there are no rows left to click.
                addressAdapter.setAddresses(new ArrayList<Address>());
            } else {
                ((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
                addressAdapter.setAddresses(addresses);
            }
        }
        return super.parseJsonWithTag(result, is_from_cache, tag);
    }


    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_add: //新增地址
                startActivityForResult(new Intent(this, AddAddrActivity.class), 106);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-cancelled return reloads. Pressing back normally yields RESULT_CANCELED, so
        // an unchanged list costs no request.
        if (resultCode != RESULT_CANCELED)
            if (requestCode == 106) {
                loadAddresses();
            }
    }
}
