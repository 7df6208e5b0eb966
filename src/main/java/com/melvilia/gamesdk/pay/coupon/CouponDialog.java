/*
 * A coupon picker shown over the pay dialog. onCreate inflates the layout, wires up the views and
 * then requests the coupons for payInfo's amount. The list stays empty until the reply arrives,
 * and refreshList then switches between the empty text and the list. The adapter and the confirm
 * handler share two fields: coupons, the JSONArray from the server, and selectedIds, the ticked
 * ids that row clicks toggle. Confirm turns the ticked ids that appear in coupons into the list
 * and total passed to the callback.
 */
package com.melvilia.gamesdk.pay.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupon picker: lists the coupons usable for this payment (member/pay_coupons); confirm hands
 * the chosen ids and their total to the callback.
 * The back button closes it without calling the callback, so the caller's choice stays.
 */
public class CouponDialog extends BaseDialog {

    private ImageView backIv;
    private ListView listView;
    private TextView emptyTv;
    private TextView confirmTv;

    /**
     * Only getAmount() is read from payInfo, to ask for coupons for this payment.
     */
    private DyPayInfo payInfo;
    private CouponCallback callback;
    /**
     * Ids ticked now; starts with the ids the caller had chosen.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * This starts empty so the adapter shows no rows before the reply. It is replaced only when
     * the reply has a success code.
     */
    private JSONArray coupons = new JSONArray();
    private CouponAdapter adapter;

    /**
     * couponIds is copied into selectedIds, so ticking here leaves the caller's list unchanged.
     * Null means nothing is preselected.
     */
    public CouponDialog(Activity activity, DyPayInfo payInfo, List<String> couponIds, CouponCallback callback) {
        super(activity);
        this.payInfo = payInfo;
        this.callback = callback;
        if (couponIds != null) {
            selectedIds.addAll(couponIds);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_pay_coupon_layout"));
        // initViews must run before loadCoupons, because both reply paths call refreshList, which
        // uses emptyTv, listView and adapter.
        initViews();
        loadCoupons();
    }

    private void initViews() {
        backIv = (ImageView) findViewByName("back_iv");
        listView = (ListView) findViewByName("list_view");
        emptyTv = (TextView) findViewByName("empty_tv");
        confirmTv = (TextView) findViewByName("confirm_tv");
        backIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_back"));

        adapter = new CouponAdapter();
        listView.setAdapter(adapter);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ids of listed coupons count; the discount is the sum of their money (yuan).
                List<String> ids = new ArrayList<>();
                double discount = 0;
                // The loop walks coupons, not selectedIds, so ticked ids the server did not return
                // are dropped and each coupon counts once. For example, ticked coupons with money
                // 5 and 3.5 give a discount of 8.5.
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject coupon = coupons.optJSONObject(i);
                    if (coupon != null && selectedIds.contains(coupon.optString("id"))) {
                        ids.add(coupon.optString("id"));
                        // A coupon with no money field adds 0.
                        discount += coupon.optDouble("money", 0);
                    }
                }
                // The dialog closes before the callback runs, whether or not there is a callback.
                dismiss();
                if (callback != null) {
                    callback.onCouponsSelected(ids, discount);
                }
            }
        });
    }

    private void loadCoupons() {
        LoadingDialogHelper.showWithMessage(getActivity(), "正在加载");
        new PayApi().queryCouponList(payInfo.getAmount(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogHelper.dismiss();
                // On a failure code, coupons keeps its previous value (empty on first load) and a
                // toast shows the code and message. refreshList still runs, so the empty text
                // appears.
                if (JsonUtils.isSuccess(result)) {
                    coupons = JsonUtils.getDataArray(result);
                } else {
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                }
                refreshList();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error is handled the same way: the loading dialog is closed, a toast
                // describes the error and the view is refreshed into its empty state.
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(HttpErrorUtils.describe(ex));
                refreshList();
            }
        });
    }

    private void refreshList() {
        if (coupons.length() > 0) {
            emptyTv.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // notifyDataSetChanged makes the ListView call getCount again, which reads the coupons
        // array that was just replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so it reads the dialog's coupons and selectedIds directly and
     * always sees the latest array.
     */
    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.length();
        }

        @Override
        public Object getItem(int position) {
            return coupons.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id, because coupons have no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered. The steps below reset
                // the text, tick state and listeners on every bind, so a recycled row never shows
                // an old coupon.
                convertView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayout(getContext(), "dy_pay_coupon_item"), null);
            }
            TextView nameTv = convertView.findViewById(ResourceUtils.getId(getContext(), "coupon_name_tv"));
            TextView moneyTv = convertView.findViewById(ResourceUtils.getId(getContext(), "coupon_money_tv"));
            final CheckBox couponCk = convertView.findViewById(ResourceUtils.getId(getContext(), "coupon_ck"));

            JSONObject coupon = coupons.optJSONObject(position);
            // The id is captured as final for this binding's listener, so a click toggles the
            // coupon shown now.
            final String id = coupon.optString("id");
            nameTv.setText(coupon.optString("name"));
            // The amount always shows two decimals: money 5 appears as "5.00元".
            moneyTv.setText(String.format("%.2f元", coupon.optDouble("money", 0)));
            // The tick is rebuilt from selectedIds on every bind, so ticks survive scrolling and
            // view reuse.
            couponCk.setChecked(selectedIds.contains(id));

            // 点击行或勾选框切换选中
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id);
                    } else {
                        selectedIds.add(id);
                    }
                    // A tap on the CheckBox has already flipped its state, so the handler sets it
                    // again from selectedIds. This keeps the box and the set in agreement for taps
                    // on the box and on the row.
                    couponCk.setChecked(selectedIds.contains(id));
                }
            };
            convertView.setOnClickListener(toggle);
            couponCk.setOnClickListener(toggle);
            return convertView;
        }
    }

    /**
     * Shown over the pay dialog; couponIds are the ids chosen so far, ticked when listed.
     */
    public static void openCouponDialog(Activity activity, DyPayInfo payInfo, List<String> couponIds, CouponCallback callback) {
        DialogHelper.replaceAndShowDialog(activity, new CouponDialog(activity, payInfo, couponIds, callback));
    }
}
