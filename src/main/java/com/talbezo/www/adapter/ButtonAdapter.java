/*
 * Shows one login button per LoginTypeBean in a RecyclerView and passes taps back to a listener
 * set through setOnItemClickListener. Each button's background drawable and label come from the
 * bean's type code and from whether it is already bound. The list is held by reference, not
 * copied, so changes to it appear only after the owner notifies the adapter.
 */
package com.talbezo.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbezo.www.R;
import com.talbezo.www.bean.LoginTypeBean;

import java.util.List;

/**
 * button adapter
 */
public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder> {

    private Context mContext;
    private List<LoginTypeBean> mList;
    /**
     * Null until setOnItemClickListener is called, and taps before then are ignored.
     */
    private OnItemButtonClickListener mOnItemButtonClickListener;

    public ButtonAdapter(Context context, List<LoginTypeBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false applies the row's layout params from the parent without
        // attaching the row, which RecyclerView does itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_button, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bean is final so the click listener below captures this row's item; it is read on every
        // bind because holders are reused for other positions.
        final LoginTypeBean bean = mList.get(position);
        String type = bean.getType();
        // Type codes 1 to 4 pick the Facebook, LINE, Twitter or Google drawables: the pressed
        // style with a connected label when bound, the plain style with a sign-in label otherwise.
        // An empty or other code sets neither, so the row keeps whatever background and text its
        // view already had.
        if (!TextUtils.isEmpty(type))
            switch (type) {
                // facebook
                case "1":
                    if (bean.isBind()) {
                        holder.button.setBackgroundResource(R.drawable.facebook_press);
                        holder.buttonText.setText(R.string.text_connected_facebook);
                    } else {
                        holder.button.setBackgroundResource(R.drawable.facebook_background);
                        holder.buttonText.setText(R.string.text_sign_facebook);
                    }
                    break;
                // line
                case "2":
                    if (bean.isBind()) {
                        holder.button.setBackgroundResource(R.drawable.line_press);
                        holder.buttonText.setText(R.string.text_connected_line);
                    } else {
                        holder.button.setBackgroundResource(R.drawable.line_background);
                        holder.buttonText.setText(R.string.text_sign_line);
                    }
                    break;
                // twitter
                case "3":
                    if (bean.isBind()) {
                        holder.button.setBackgroundResource(R.drawable.twitter_press);
                        holder.buttonText.setText(R.string.text_connected_twitter);
                    } else {
                        holder.button.setBackgroundResource(R.drawable.twitter_background);
                        holder.buttonText.setText(R.string.text_sign_twitter);
                    }
                    break;
                // google
                case "4":
                    if (bean.isBind()) {
                        holder.button.setBackgroundResource(R.drawable.google_press);
                        holder.buttonText.setText(R.string.text_connected_google);
                    } else {
                        holder.button.setBackgroundResource(R.drawable.google_background);
                        holder.buttonText.setText(R.string.text_sign_google);
                    }
                    break;
                default:
                    break;
            }
        // Each bind sets a new listener, replacing the one from the holder's last position. The
        // field is checked at tap time, so a listener set after binding still receives taps.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemButtonClickListener != null) {
                    mOnItemButtonClickListener.onItemClick(v, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a position in it.
        return mList == null ? 0 : mList.size();
    }

    public interface OnItemButtonClickListener {
        void onItemClick(View view, LoginTypeBean bean);
    }

    public void setOnItemClickListener(OnItemButtonClickListener onItemClickListener) {
        this.mOnItemButtonClickListener = onItemClickListener;
    }

    /**
     * Keeps the two views that each bind updates, so findViewById runs once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout button;
        private TextView buttonText;

        public ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.login_btn_layout);
            buttonText = itemView.findViewById(R.id.login_btn_text);
        }
    }
}
