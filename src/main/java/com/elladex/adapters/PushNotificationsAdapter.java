/*
 * Lists push-notification settings as rows with an icon glyph, a localized label and a switch.
 * Flipping a switch writes the new state straight into the PushSetting held in the list given to
 * the constructor, so that list carries the user's choices after editing.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.managers.ResourceManager;
import com.elladex.models.PushSetting;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.LayoutUtils;

import java.util.ArrayList;

public class PushNotificationsAdapter extends RecyclerView.Adapter<PushNotificationsAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list; the reference itself is kept, so toggles update the
     * caller's PushSetting objects.
     */
    private ArrayList<PushSetting> mPushSettingArrayList = new ArrayList<>();
    private Context mContext;
    private ResourceManager mResourceManager;

    public PushNotificationsAdapter(Context context, ArrayList<PushSetting> arrayList,
            ResourceManager resourceManager) {
        this.mContext = context;
        this.mPushSettingArrayList = arrayList;
        this.mResourceManager = resourceManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.push_notifications_list_item, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        PushSetting pushSetting = mPushSettingArrayList.get(position);

        holder.icPushSettingsItem.setText(pushSetting.getIconCode());

        // The setting's resource key is passed as both arguments of the resource lookup.
        holder.tvPushSettingsItem.setText(mResourceManager.getResource(pushSetting.getResourceKey(),
                pushSetting.getResourceKey()));

        // Removing the old listener first keeps setChecked from firing a listener bound for a
        // previous row of this recycled holder, which would write this row's value into another
        // setting.
        holder.togglePushSettingsItem.setOnCheckedChangeListener(null);
        holder.togglePushSettingsItem.setChecked(pushSetting.isSelected());

        holder.togglePushSettingsItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.togglePushSettingsItem.setChecked(isChecked);
                // Uses the holder's current adapter position rather than the captured position,
                // which can go stale after the list changes.
                mPushSettingArrayList.get(holder.getAdapterPosition()).setSelected(isChecked);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mPushSettingArrayList.size();
    }

    /**
     * Inner rather than static so it can reach mContext for the switch styling.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SmartTextView icPushSettingsItem;
        SwitchCompat togglePushSettingsItem;
        SmartTextView tvPushSettingsItem;

        public ViewHolder(View itemView) {
            super(itemView);

            icPushSettingsItem = (SmartTextView) itemView.findViewById(R.id.icPushSettingsItem);
            tvPushSettingsItem = (SmartTextView) itemView.findViewById(R.id.tvPushSettingsItem);
            togglePushSettingsItem = (SwitchCompat) itemView.findViewById(R.id.togglePushSettingsItem);
            LayoutUtils.setSwitchResources(togglePushSettingsItem, mContext);

        }

    }
}
