/*
 * Renders each order as a card with store name, order number, delivery type, a nested list of its
 * goods, and one of four action bars chosen by order state and delivery type. Tapping the card or
 * any goods row opens the order detail, the store header opens the shop, and the pay button opens
 * a cash or points payment screen. Cancel buttons hand the position to an AllCallBack, so the
 * owner changes the list and refreshes. Every bind sets the visibility of all six bars and
 * replaces each listener, so a recycled row does not show or act on a previous order.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.MyOrder;
import com.ixsario.zhidian.ui.EvaluateActivity;
import com.ixsario.zhidian.ui.IntegralPayMethodActivity;
import com.ixsario.zhidian.ui.OrderDetailActivity;
import com.ixsario.zhidian.ui.PayMethodActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.widget.NoScrollListView;

import java.util.List;

public class MyOrderAllAdapter extends BaseAdapter {

    private Context context;

    private List<MyOrder> myOrderLists;
    /**
     * Holds only the goods adapter made by the latest getView call; each card's nested list keeps
     * its own adapter.
     */
    private ItemMyOrderAllAdapter adapter;
    /**
     * Receives cancel requests, so it must be non-null before any cancel button is tapped.
     */
    private AllCallBack callBack;

    public MyOrderAllAdapter(Context context, List<MyOrder> myOrderLists, AllCallBack callBack) {
        this.context = context;
        this.myOrderLists = myOrderLists;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return myOrderLists.size();
    }

    @Override
    public Object getItem(int position) {
        return myOrderLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Order data is read again from myOrderLists on each access, including inside the click
        // handlers, so a tap uses whatever the list holds at tap time for that position.
        ViewHolder holder;
        // With no view to recycle, the card is inflated and its twenty views are cached in the
        // holder kept as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);
            holder.rl_fragment_my_order_shops = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_shops);
            holder.tv_fragment_my_order_shops = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_shops);
            holder.tv_fragment_my_order_num = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_num);
            holder.tv_fragment_my_order_type = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_type);
            holder.nslv_fragment_my_order = (NoScrollListView) convertView.findViewById(R.id.nslv_fragment_my_order);
            holder.tv_my_order_wait_pay_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_wait_pay_finaly_pay_num);
            holder.tv_my_order_wait_pay_cancel = (TextView) convertView.findViewById(R.id.tv_my_order_wait_pay_cancel);
            holder.tv_my_order_wait_consume_cancel = (TextView) convertView.findViewById(R.id.tv_my_order_wait_consume_cancel);
            holder.tv_my_order_wait_pay_pay = (TextView) convertView.findViewById(R.id.tv_my_order_wait_pay_pay);
            holder.tv_my_order_wait_send_cancel = (TextView) convertView.findViewById(R.id.tv_my_order_wait_send_cancel);
            holder.tv_my_order_other_state_num = (TextView) convertView.findViewById(R.id.tv_my_order_other_state_num);
            holder.tv_my_order_other_state_has_eva = (TextView) convertView.findViewById(R.id.tv_my_order_other_state_has_eva);
            holder.tv_my_order_wait_consume_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_wait_consume_finaly_pay_num);
            holder.tv_my_order_wait_send_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_wait_send_finaly_pay_num);
            holder.rl_fragment_my_order_wait_pay_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_pay_button);
            holder.rl_fragment_my_order_wait_consume_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_consume_button);
            holder.rl_fragment_my_order_wait_send_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_send_button);
            holder.rl_fragment_my_order_wait_receipt_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_receipt_button);
            holder.rl_fragment_my_order_complete_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_complete_button);
            holder.rl_fragment_my_order_other_state_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_other_state_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // State 0 shows the pay bar, state 1 the send bar, and state 2 with send type 0 the
        // in-store consume bar; anything else shows the other-state bar. For example, state 2 with
        // send type 1 fails the third test and lands in the last branch with its dispatch label.
        if (myOrderLists.get(position).iOrderState == 0) {//待支付
            holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.VISIBLE);
            holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);
        } else if (myOrderLists.get(position).iOrderState == 1) {//待发货
            holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_send_button.setVisibility(View.VISIBLE);
            holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);
        } else if (myOrderLists.get(position).iOrderState == 2 && myOrderLists.get(position).iSendType == 0) {//到店消费待消费
            holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.VISIBLE);
            holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);
        } else {
            // Delivery orders in state 2 and states 3 to 12 share the other-state bar, and its
            // label names the state. 2 means waiting for dispatch, 3 waiting for a rider to
            // accept, 4 waiting for the rider to reach the store, 5 waiting for pickup, 6 picked
            // up, 7 awaiting review, 8 completed, 9 rejected, 10 awaiting reassignment, 11
            // refunded, 12 closed.
            if (myOrderLists.get(position).iOrderState == 2) {
                holder.tv_my_order_other_state_has_eva.setText("待派单");
            } else if (myOrderLists.get(position).iOrderState == 3) {
                holder.tv_my_order_other_state_has_eva.setText("待骑手接单");
            } else if (myOrderLists.get(position).iOrderState == 4) {
                holder.tv_my_order_other_state_has_eva.setText("待骑手到店");
            } else if (myOrderLists.get(position).iOrderState == 5) {
                holder.tv_my_order_other_state_has_eva.setText("待骑手取件");
            } else if (myOrderLists.get(position).iOrderState == 6) {
                holder.tv_my_order_other_state_has_eva.setText("骑手已取件");
            } else if (myOrderLists.get(position).iOrderState == 7) {
                holder.tv_my_order_other_state_has_eva.setText("待评论");
            } else if (myOrderLists.get(position).iOrderState == 8) {
                holder.tv_my_order_other_state_has_eva.setText("已完成");
            } else if (myOrderLists.get(position).iOrderState == 9) {
                holder.tv_my_order_other_state_has_eva.setText("已拒单");
            } else if (myOrderLists.get(position).iOrderState == 10) {
                holder.tv_my_order_other_state_has_eva.setText("待转派");
            } else if (myOrderLists.get(position).iOrderState == 11) {
                holder.tv_my_order_other_state_has_eva.setText("已退款");
            } else if (myOrderLists.get(position).iOrderState == 12) {
                holder.tv_my_order_other_state_has_eva.setText("已关闭");
            }
            // The remaining five bars are hidden here, so a recycled card shows only the
            // state-label bar.
            holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
            holder.rl_fragment_my_order_other_state_button.setVisibility(View.VISIBLE);
        }

        holder.tv_fragment_my_order_shops.setText(myOrderLists.get(position).sStoreName);
        holder.tv_fragment_my_order_num.setText("订单号：" + myOrderLists.get(position).sOrderNo);
        holder.tv_fragment_my_order_num.setText("订单号：" + myOrderLists.get(position).sOrderNo);
        // Send types 0 and 1 get their labels. Type 0 is also what routes state 2 to the consume
        // bar above.
        if (myOrderLists.get(position).iSendType == 0) {
            holder.tv_fragment_my_order_type.setText("到店消费");
        } else if (myOrderLists.get(position).iSendType == 1) {
            holder.tv_fragment_my_order_type.setText("知店配送");
        }
        // The price goes into the price views of all four bars, visible or not, so whichever bar
        // the state picked already holds it.
        holder.tv_my_order_wait_pay_finaly_pay_num.setText("¥" + myOrderLists.get(position).dOrderPrice);
        holder.tv_my_order_other_state_num.setText("¥" + myOrderLists.get(position).dOrderPrice);
        holder.tv_my_order_wait_consume_finaly_pay_num.setText("¥" + myOrderLists.get(position).dOrderPrice);
        holder.tv_my_order_wait_send_finaly_pay_num.setText("¥" + myOrderLists.get(position).dOrderPrice);
        // A fresh goods adapter is built for each bind from this order's goods list, so a recycled
        // card never lists another order's goods.
        adapter = new ItemMyOrderAllAdapter(context, myOrderLists.get(position).orderGoodsLists);
        holder.nslv_fragment_my_order.setAdapter(adapter);
        // any goods row opens the detail of the whole order
        holder.nslv_fragment_my_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // itemPosition is not used; the extras come from the card's own position.
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("sId", myOrderLists.get(position).sId);
                intent.putExtra("hasButton", 0);
                context.startActivity(intent);
            }
        });

        // The whole card opens the same detail screen, keyed by the order's sId, with hasButton
        // set to 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("sId", myOrderLists.get(position).sId);
                intent.putExtra("hasButton", 0);
                context.startActivity(intent);
            }
        });

        // Only state 7 turns the label into a link to the review screen, passing sId as orderID.
        if (myOrderLists.get(position).iOrderState == 7) {
            holder.tv_my_order_other_state_has_eva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    intent.putExtra("orderID", myOrderLists.get(position).sId);
                    context.startActivity(intent);
                }
            });
        } else {
            // setOnClickListener makes a view clickable even when it is given null, so
            // clickability is cleared afterwards. Without that, a card recycled from a state-7
            // order would stay clickable.
            holder.tv_my_order_other_state_has_eva.setOnClickListener(null);
            holder.tv_my_order_other_state_has_eva.setClickable(false);
        }

        //去支付
        holder.tv_my_order_wait_pay_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayMethodActivity.class);
                // A cash part of zero or below switches to the points payment screen. For example,
                // 0 opens IntegralPayMethodActivity and 12.5 keeps PayMethodActivity. Both screens
                // receive the order number.
                if (myOrderLists.get(position).dCashPayPrice <= 0) {
                    intent = new Intent(context, IntegralPayMethodActivity.class);
                }
                intent.putExtra("sOrderNo", myOrderLists.get(position).sOrderNo);
                context.startActivity(intent);
            }
        });
        //未付款取消订单
        holder.tv_my_order_wait_pay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpaid cancels go to NoPayCancelOrder, kept apart from the CancelOrder used by
                // the send and consume bars.
                callBack.NoPayCancelOrder(position);
            }
        });
        //选择结算方式待消费订单取消订单
        holder.tv_my_order_wait_send_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send bar and the consume bar both report through CancelOrder. The adapter
                // leaves the list unchanged and relies on the owner to update it and refresh.
                callBack.CancelOrder(position);
            }
        });
        //到店消费取消订单
        holder.tv_my_order_wait_consume_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.CancelOrder(position);
            }
        });

        //进入店铺
        holder.rl_fragment_my_order_shops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop screen is keyed by the order's business id.
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("sBusinessId", myOrderLists.get(position).sBusinessID);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the card's views. It is filled once at inflate time and reused for every later bind
     * of that row.
     */
    private class ViewHolder {
        private TextView tv_fragment_my_order_shops, tv_fragment_my_order_num, tv_fragment_my_order_type, tv_my_order_wait_pay_finaly_pay_num, tv_my_order_wait_consume_finaly_pay_num, tv_my_order_wait_send_finaly_pay_num, tv_my_order_other_state_num;
        private TextView tv_my_order_wait_pay_cancel, tv_my_order_wait_consume_cancel;
        private TextView tv_my_order_wait_send_cancel, tv_my_order_other_state_has_eva;
        private TextView tv_my_order_wait_pay_pay;
        private NoScrollListView nslv_fragment_my_order;
        private RelativeLayout rl_fragment_my_order_wait_pay_button, rl_fragment_my_order_wait_consume_button;
        private RelativeLayout rl_fragment_my_order_wait_send_button, rl_fragment_my_order_wait_receipt_button;
        private RelativeLayout rl_fragment_my_order_complete_button, rl_fragment_my_order_other_state_button;
        private RelativeLayout rl_fragment_my_order_shops;
    }

    /**
     * Implemented by the list's owner. Each position indexes the list passed to the constructor,
     * read when the tap happens.
     */
    public interface AllCallBack {
        void NoPayCancelOrder(int position);

        void CancelOrder(int position);
    }
}
