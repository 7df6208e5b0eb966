/*
 * Shows a list of phone strings as rows and passes row taps to one registered listener. getView
 * inflates the row layout by resource name, writes the formatted phone into it, and attaches a
 * click handler that reports the row's position and raw phone string. The adapter keeps a
 * reference to the caller's list, so getCount and the rows follow that list. The static helper
 * limits a ListView's height to four rows, measured from its first row.
 */
package com.melvilia.gamesdk.login.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.ResourceUtils;

import java.util.List;

public class PhoneListAdapter extends BaseAdapter {

    private Context context;
    private List<String> phones;
    private OnPhoneSelectedListener listener;


    public PhoneListAdapter(Context context, List<String> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(final int position) {
        return getPhone(position);
    }

    public String getPhone(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "dy_login_mob_phone_item"), null);
        }
        final TextView phoneName = convertView.findViewById(ResourceUtils.getId(context, "user_name_tv"));
        final String phone = phones.get(position);
        phoneName.setText(AppIdentity.formatPhone(phone));
        // The handler is set again on every bind, so a recycled row reports its current position
        // and phone, not those of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after the rows exist still
                // receives the taps.
                if (listener != null) {
                    listener.onPhoneSelected(position, phone);
                }
            }
        });

        return convertView;
    }

    public void setListener(OnPhoneSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPhoneSelectedListener {

        public void onPhoneSelected(int position, String phone);
    }

    public static void adjustListViewHeight(ListView mListView) {
        try {
            ListAdapter listAdapter = mListView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            View listItem = listAdapter.getView(0, null,
                    mListView);
            // Passing 0 for both specs means UNSPECIFIED mode, so the row takes the height it
            // wants.
            listItem.measure(0, 0); // 计算子项View 的宽高
            int h = listItem.getMeasuredHeight();
            int totalCount = listAdapter.getCount();

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // Example: with six rows of 120 px the list is set to 480 px, four rows tall, and
            // scrolls; with four or fewer rows it wraps its content.
            if (totalCount <= 4) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (totalCount > 4) {
                params.height = h * 4;
            }
            mListView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
