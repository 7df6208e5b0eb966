/*
 * A drop-down window, 200 dp wide and as tall as its content, that lists up to three stored phone
 * numbers through PhoneListAdapter. The constructor copies the history, builds the list and
 * adapter, and passes the adapter's row taps to whatever listener is set on the popup, so the
 * owner can set it after construction.
 */
package com.melvilia.gamesdk.login.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.ArrayList;
import java.util.List;

public class PhonePopup extends PopupWindow {

    private ListView listView;
    private List<String> history;

    private PhoneListAdapter phoneAdapter;
    private PhoneListAdapter.OnPhoneSelectedListener listener;

    public PhonePopup(Context context) {
        history = new ArrayList<String>();

        List<String> all = new ArrayList<String>();
        all.addAll(DyMobApi.getHistoryPhoneList(context));
        // Only the first three entries are kept: with five stored numbers, entries 0 to 2 are
        // listed.
        if(all.size() > 3) {
            history.addAll(all.subList(0, 3));
        } else {
            history.addAll(all);
        }

        // 得到View
        View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "dy_login_mob_pop"), null);

        phoneAdapter = new PhoneListAdapter(context, history);

        listView = contentView.findViewById(ResourceUtils.getId(context, "list_view"));

        // 绑定adapter
        listView.setAdapter(phoneAdapter);

        // 设置宽值
        setWidth(DensityUtils.dip2px(200.f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置该窗口的contentView
        setContentView(contentView);

        // The wrapper reads the field at tap time, so a listener set later through setListener
        // still receives the taps; when none is set, taps are ignored.
        phoneAdapter.setListener(new PhoneListAdapter.OnPhoneSelectedListener() {
            @Override
            public void onPhoneSelected(int position, String phone) {
                if (listener != null) {
                    listener.onPhoneSelected(position, phone);
                }
            }
        });
    }

    public PhoneListAdapter.OnPhoneSelectedListener getListener() {
        return listener;
    }

    public void setListener(PhoneListAdapter.OnPhoneSelectedListener listener) {
        this.listener = listener;
    }


}
