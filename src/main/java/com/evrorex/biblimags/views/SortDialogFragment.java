/*
 * Shows a title and a list of strings in a dialog and reports the chosen one. The items and title
 * travel in the fragment arguments, which onCreateView reads before inflating the layout.
 * onActivityCreated runs after that and attaches a SortItemAdapter to the list. A tap dismisses
 * the dialog and passes the position and its string to the listener set through setListener.
 */
package com.evrorex.biblimags.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;

public class SortDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private Context context;
    private String[] items;
    /**
     * Used by the system to rebuild the dialog; the items and title come back from the arguments.
     */
    public SortDialogFragment() {
    }

    /**
     * Only the items and title go into the arguments. The context and listener are plain fields,
     * so they are not restored when the system recreates the fragment through the no-argument
     * constructor, and setListener has to be called again.
     */
    @SuppressLint("ValidFragment")
    public SortDialogFragment(Context context,String[] items,String title) {
        this.context = context;
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        args.putString("title", title);
        setArguments(args);
    }

    private ListView listView;
    private TextView titleView;
    private String title;
    private OnSortItemSelectedListener listener;

    public interface OnSortItemSelectedListener {
        public void onItemSelected(int position, String value);
    }

    public void setListener(OnSortItemSelectedListener listener) {
        this.listener = listener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(new SortItemAdapter(context, items));
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        items = getArguments().getStringArray("items");
        title = getArguments().getString("title");
        View view = inflater.inflate(R.layout.custom_sort_list, null, false);
        listView = (ListView) view.findViewById(R.id.listView1);
        titleView=(TextView)view.findViewById(R.id.dialogtitle);
        // Drops the window's own title so only the layout's dialogtitle view shows it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView.setText(title);
        // Back presses and touches outside the dialog close it without calling the listener.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before notifying; items[position] is the same array the adapter displays.
        dismiss();
        if (listener != null) {
            listener.onItemSelected(position, items[position]);
        }
    }

    public class SortItemAdapter extends BaseAdapter {
        /**
         * These initializers take the context from the hosting activity before the constructor
         * body runs. The constructor's context parameter is not read, so a null fragment context
         * field does not reach the adapter.
         */
        private Context context = SortDialogFragment.this.getActivity();
        private LayoutInflater inflater = LayoutInflater.from(context);
        private String[] items;
        private int itemWidth;
        private AbsListView.LayoutParams itemParams;

        public SortItemAdapter(Context context, String[] items) {
            this.items = items;
            itemWidth = AppUtils.getScreenSize(this.context).x;
            // Every row is the full screen width and 60 dp tall.
            itemParams = new AbsListView.LayoutParams(itemWidth, (int) AppUtils.dpToPixels(60, this.context));
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the string; the label is read from items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and tagged with a new holder only when no recycled view is passed
            // in; otherwise the stored holder is reused.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.custom_sort_list_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) contentView.findViewById(R.id.sortfilterItemTxtView);
                contentView.setLayoutParams(itemParams);
                contentView.setTag(holder);
            }
            else {
                holder = (ViewHolder)contentView.getTag();
            }
            holder.label.setText(items[position]);

            return contentView;
        }

        class ViewHolder {
            private TextView label;
        }
    }
}
