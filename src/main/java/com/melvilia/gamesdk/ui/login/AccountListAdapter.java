/*
 * Backs the saved-account drop-down. getView binds each DeviceInfo of the caller's list to a row,
 * colours the row at selectedPosition, and forwards row and delete clicks to the
 * AccountItemListener. filter moves selectedPosition to the row whose name matches the typed text,
 * and attachTo puts the adapter on a ListView and resizes it. The adapter itself never adds or
 * removes entries; it only redraws after the listener's onDelete returns.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.login.phone.PhoneListAdapter;
import com.melvilia.gamesdk.util.ResourceUtils;

import java.util.List;

/**
 * The drop-down list of saved accounts: each row shows the user name (DeviceInfo.imei) and a
 * delete button; the current account's name is blue.
 * The list is the caller's own: rows follow it as it changes (after notifyDataSetChanged).
 */
public class AccountListAdapter extends BaseAdapter {

    private Activity activity;
    private List<DeviceInfo> accounts;
    /**
     * Row of the account now in the username field, -1 for none.
     */
    private int selectedPosition;
    private AccountItemListener itemListener;

    public AccountListAdapter(Activity activity, List<DeviceInfo> accounts, int selectedPosition) {
        this.activity = activity;
        this.accounts = accounts;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it shifts when an earlier entry is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled convertView is reused and rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "dy_login_account_item"), null);
        }
        TextView nameTv = convertView.findViewById(ResourceUtils.getId(activity, "user_name_tv"));
        ImageView deleteIv = convertView.findViewById(ResourceUtils.getId(activity, "delete_iv"));
        deleteIv.setImageResource(ResourceUtils.getDrawable(activity, "dy_sdk_account_delete"));

        final DeviceInfo account = accounts.get(position);
        nameTv.setText(account.getImei());
        if (position == selectedPosition) {
            nameTv.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity, "dy_theme_blue")));
        } else {
            nameTv.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity, "dy_theme_grey_dark")));
        }

        // 点击行选择账号，点击删除按钮删除账号
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the chosen row for the colouring in later binds; the listener decides
                // what selecting does.
                selectedPosition = position;
                if (itemListener != null) {
                    itemListener.onSelect(position, account);
                }
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDelete(position, account);
                }
                // Redrawing after onDelete makes the rows follow whatever the listener left in the
                // shared list; if the listener removed the entry, getCount drops by one.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setItemListener(AccountItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Marks the account whose username is the given text (the username field) as the current one;
     * every saved account stays listed.
     */
    public void filter(String username) {
        // Example: names [a, b, c] and text "b" give 1; text not in the list, or empty text,
        // leaves -1, so no row is blue. Entries with a null name never match.
        selectedPosition = -1;
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getImei() != null && accounts.get(i).getImei().equals(username)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows this adapter in the list view, at most four rows tall.
     */
    public void attachTo(ListView listView) {
        // The adapter is set only when it differs, so repeated calls don't rebind the list; the
        // height is adjusted each time because the count may have changed.
        if (listView.getAdapter() != this) {
            listView.setAdapter(this);
        }
        PhoneListAdapter.adjustListViewHeight(listView);
    }

    public interface AccountItemListener {
        void onSelect(int pos, DeviceInfo account);

        void onDelete(int pos, DeviceInfo account);
    }
}
