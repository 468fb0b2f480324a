/*
 * Binds favorite CaseType records to list rows and adds a delete mode that the public isShowDel
 * flag switches on and off. getView reuses row views through a ViewHolder kept in the view tag. It
 * fills the text views in one of two arrangements chosen by searchType and sets the row's
 * listeners again on every bind. The delete button asks for confirmation and passes the chosen
 * record to FavoriteCaseFragment.doneDelete, which removes it and reloads the list. A tap on the
 * row body opens CaseDetail only while delete mode is off. The owning fragment flips isShowDel and
 * calls notifyDataSetChanged, so each bind recomputes visibility.
 */
package com.weldelix.legalassistant.app.favoritecase;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.widget.CheckAlterDialog;

import java.util.List;

/**
 * 收藏案例和典型
 */
public class FavoriteCaseAdapter extends BaseAdapter {
    /**
     * The same list instance the fragment passes in or sets later; the fragment's drop handler
     * reorders it in place through getItemList.
     */
    private List<CaseType> itemList;
    private LayoutInflater mInflater;
    private FavoriteCaseFragment fragment;
    private int searchType;
    /**
     * When true, rows show the delete panel and the move handle, and taps on the row body are
     * ignored; it is read again on every bind.
     */
    public boolean isShowDel = false;
    public LinearLayout linearLayout;


    public FavoriteCaseAdapter(FavoriteCaseFragment fragment, List<CaseType> itemList, int searchType) {
        this.fragment = fragment;
        this.itemList = itemList;
        this.searchType = searchType;
        this.mInflater = LayoutInflater.from(fragment.getActivity());
    }

    public List<CaseType> getItemList() {
        return itemList;
    }

    public void setItemList(List<CaseType> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items are moved or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder cached in the
        // tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_favorite, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);
            holder.origin = (TextView) convertView.findViewById(R.id.id_tv_origin);
            holder.date = (TextView) convertView.findViewById(R.id.id_tv_date);
            holder.tv_word = (TextView) convertView.findViewById(R.id.id_tv_word);
            holder.btn_delete = (Button) convertView.findViewById(R.id.id_oldRecord_delete);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.tc1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isShowDel) {
            holder.linearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayout.setVisibility(View.GONE);
        }
        final CaseType info = itemList.get(position);
        holder.name.setText(info.caseName);
        holder.origin.setText(fragment.getString(R.string.str_search_result_01, info.unit));
        holder.date.setText(fragment.getString(R.string.str_search_result_02, info.e_date));
        // searchType 1 shows unit and word as plain text and hides tv_word. Any other value
        // formats unit, puts the formatted e_date into tv_word, and leaves the date view holding
        // the fixed level label that is set last.
        if (searchType == 1) {
            holder.origin.setText(info.unit);
            holder.date.setText(info.word);
            holder.tv_word.setText(info.e_date);
            holder.tv_word.setVisibility(View.GONE);
        } else {
            holder.origin.setText(TextUtils.isEmpty(info.unit) ? fragment.getString(R.string.str_search_result_06,info.unit) : fragment.getString(R.string.str_search_result_01, info.unit));
            holder.date.setText(TextUtils.isEmpty(info.e_date) ? fragment.getString(R.string.str_search_result_07) : fragment.getString(R.string.str_search_result_02, info.e_date));
            holder.tv_word.setVisibility(View.VISIBLE);
            holder.tv_word.setText(fragment.getString(R.string.str_search_result_02, info.e_date));
            holder.date.setText("效力级别:法律");
            holder.date.setVisibility(View.VISIBLE);
        }
        // Listeners are set on each bind so that the captured position and info belong to the row
        // being shown, not to the row the recycled view held before.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; every button dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {//确定删除任务
                            fragment.doneDelete(info);
                        }
                        dialog.dismiss();
                    }
                };
                CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(fragment.getActivity(),
                        "确认","提示\n确定要删除该条收藏?");
                checkAlterDialog.setOnClickListener(onClickListener);
                checkAlterDialog.show(fragment.getChildFragmentManager(), "NOT_NEGATIVE_ALTER_DIALOG");
            }
        });
        if (!isShowDel) {
            convertView.findViewById(R.id.move).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.move).setVisibility(View.VISIBLE);
        }
        convertView.findViewById(R.id.df1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the detail for the item at this position, marked as a locally stored case,
                // together with the page's searchType.
                if (!isShowDel) {
                    CaseType info = itemList.get(position);
                    Intent intent = new Intent();
                    intent.setClass(fragment.getActivity(), CaseDetail.class);
                    intent.putExtra("id", info.id);
                    intent.putExtra("CaseType", info);
                    intent.putExtra("searchType", searchType);
                    intent.putExtra("CaseLoadType", CaseDetail.CaseLoadType.CASE_LOAD_TYPE_LOCALE);
                    fragment.getActivity().startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView name;
        TextView origin;
        TextView date;
        Button btn_delete;
        TextView tv_word;
        LinearLayout linearLayout;
    }
}
